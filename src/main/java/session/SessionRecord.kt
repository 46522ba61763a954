/*
 * Persists a session's start time, last event time and interruption count to private shared
 * preferences through SdkSettings' application context.
 */
package session

import android.content.Context
import graph.SdkSettings

/** An app session; [save] writes it to the application's SharedPreferences. */
class SessionRecord(val startTime: Long, var lastEventTime: Long?) {
    var interruptionCount = 0

    fun save() {
        val editor = SdkSettings.applicationContext
            .getSharedPreferences("app_session", Context.MODE_PRIVATE).edit()
            .putLong("start_time", startTime)
            .putInt("interruption_count", interruptionCount)
        val last = lastEventTime
        // When the last event time is null its key is removed, so an earlier saved time does not
        // outlive this session's state.
        if (last == null) editor.remove("last_event_time") else editor.putLong("last_event_time", last)
        editor.apply()
    }
}
