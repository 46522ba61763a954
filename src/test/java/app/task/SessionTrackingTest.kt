/*
 * Runs ExtraTask against the session singletons, checking when a resume starts a session, counts
 * an interruption, logs activation and saves state, and that a plugin call sets a session timeout.
 */
package app.task

import android.content.Context
import appevents.SessionEventLogger
import appevents.SessionManager
import channel.ResultHandler
import graph.SdkSettings
import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import settings.AppSettings
import settings.RemoteConfigProvider

@RunWith(RobolectricTestRunner::class)
class SessionTrackingTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Initializes SdkSettings, which saving needs, and resets the singletons so sessions and
     * fetched settings do not leak between tests.
     */
    @Before
    fun start() {
        SdkSettings.initialize(context, "app")
        SessionManager.currentSession = null
        RemoteConfigProvider.fetchedSettings.clear()
    }

    private fun resume(timeMillis: Long) = ExtraTask(timeMillis, "MainActivity", context).run()

    private fun logged(event: String) =
        ShadowLog.getLogsForTag(SessionEventLogger.TAG).count { it.msg.startsWith(event) }

    /**
     * Returns -1 when the key was never saved.
     */
    private fun saved(key: String) =
        context.getSharedPreferences("app_session", Context.MODE_PRIVATE).getLong(key, -1)

    /**
     * A first resume at 1000 ms starts a session whose start and last event are both 1000, logs
     * one activation and saves both times.
     */
    @Test
    fun firstResumeStartsAndSavesASession() {
        resume(1_000)
        val session = SessionManager.currentSession!!
        assertEquals(1_000L, session.startTime)
        assertEquals(1_000L, session.lastEventTime)
        assertEquals(1, logged("Activate"))
        assertEquals(1_000L, saved("start_time"))
        assertEquals(1_000L, saved("last_event_time"))
    }

    /**
     * Gaps of 500 and 5000 ms keep the session with one interruption; a 61001 ms gap starts a new
     * session and logs one deactivation, and with a 10 s fetched timeout an 11001 ms gap also
     * starts one.
     */
    @Test
    fun gapsStartSessionsOrCountInterruptions() {
        resume(0)
        val first = SessionManager.currentSession!!
        resume(500)
        resume(5_500)
        assertSame(first, SessionManager.currentSession)
        assertEquals(1, first.interruptionCount)
        assertEquals(5_500L, saved("last_event_time"))

        resume(66_501)
        val second = SessionManager.currentSession!!
        assertNotSame(first, second)
        assertEquals(66_501L, second.startTime)
        assertEquals(1, logged("Deactivate"))
        assertEquals(2, logged("Activate"))

        RemoteConfigProvider.fetchedSettings["app"] = AppSettings(10)
        resume(77_502)
        assertEquals(77_502L, SessionManager.currentSession!!.startTime)
        assertEquals(77_502L, saved("last_event_time"))
    }

    /**
     * The plugin call sets a 5000 ms timeout and answers success with null.
     */
    @Test
    fun pluginCallSetsTheSessionTimeoutAndAnswers() {
        val plugin = FlutterFirebaseAnalyticsPlugin()
        val answers = ArrayList<Any?>()
        ExtraTask(plugin, 5_000L, object : ResultHandler {
            override fun success(result: Any?) { answers.add(result) }
        }).run()
        assertEquals(5_000L, plugin.sessionTimeoutMillis)
        assertEquals(listOf<Any?>(null), answers)
    }
}
