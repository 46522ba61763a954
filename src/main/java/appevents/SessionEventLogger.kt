/*
 * Writes app activation and deactivation to the system log under one tag, and deactivation reports
 * the session's length and interruption count.
 */
package appevents

import android.content.Context
import android.util.Log
import session.SessionRecord

/** Logs app activation and deactivation events. */
object SessionEventLogger {
    const val TAG = "AppEvents"

    fun logActivateApp(context: Context, activityName: String, sourceApplication: String?) {
        Log.i(TAG, "Activate app ${context.packageName}: activity $activityName, source $sourceApplication")
    }

    fun logDeactivateApp(activityName: String, session: SessionRecord?, sourceApplication: String?) {
        // The length is 0 without a session and also 0 without a last event; a start of 1000 and a
        // last event of 5500 give 4500 ms.
        val length = if (session == null) 0L else (session.lastEventTime ?: session.startTime) - session.startTime
        Log.i(
            TAG,
            "Deactivate app: activity $activityName, source $sourceApplication, session length " +
                "$length ms, interruptions ${session?.interruptionCount ?: 0}"
        )
    }
}
