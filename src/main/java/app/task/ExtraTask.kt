/*
 * Runs one of three jobs picked by caseIndex, each with its own public constructor that fixes the
 * index and payload types. Index 0 reports a video output with timeMillis to a player's analytics
 * collector and, when that output is the player's current one, to its listeners. Index 1 keeps
 * SessionManager's current session: it starts, restarts or counts interruptions from the gap
 * between timeMillis and the last event, then stores and saves the new event time. Index 2 passes
 * the plugin, the duration and a result handler to the plugin's static session-timeout setter.
 */
package app.task

import android.content.Context
import appevents.SessionEventLogger
import appevents.SessionManager
import channel.ResultHandler
import com.google.firebase.crashlytics.internal.concurrency.VideoAnalyticsEvent
import com.google.firebase.messaging.PlayerEvent
import graph.SdkSettings
import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import session.SessionRecord
import settings.RemoteConfigProvider

/**
 * Because this constructor is private, caseIndex is always 0, 1 or 2.
 */
class ExtraTask private constructor(
    val caseIndex: Int,
    val timeMillis: Long,
    val payload: Any?,
    val extra: Any?
) : Runnable {

    constructor(
        timeMillis: Long,
        activityName: String?,
        appContext: Context?,
    ) : this(
        1,
        timeMillis = timeMillis,
        payload = activityName,
        extra = appContext,
    )

    constructor(
        dispatcher: VideoEventDispatcher,
        extra: Any?,
        timeMillis: Long,
    ) : this(
        0,
        timeMillis = timeMillis,
        payload = dispatcher,
        extra = extra,
    )

    constructor(
        plugin: FlutterFirebaseAnalyticsPlugin,
        timeMillis: Long,
        result: ResultHandler,
    ) : this(
        2,
        timeMillis = timeMillis,
        payload = plugin,
        extra = result,
    )

    override fun run() {
        when (caseIndex) {
            0 -> {
                val dispatcher = payload as VideoEventDispatcher
                val player = dispatcher.listener.player
                val collector = player.analyticsCollector
                val eventTime = collector.generateReadingEventTime()
                val output = extra
                collector.sendEvent(
                    eventTime,
                    26,
                    VideoAnalyticsEvent(
                        eventTime,
                        output,
                        timeMillis,
                    )
                )
                // Listeners get the extra event only if the reported output is the player's
                // current video output, compared by identity.
                if (player.videoOutput === output) {
                    player.listeners.sendEvent(
                        26,
                        PlayerEvent(5)
                    )
                }
            }
            1 -> {
                val activityName = payload as String
                val appContext = extra as Context
                // The last event time is read before the null check so the session-start branch
                // below can use it.
                val lastEventTime = SessionManager.currentSession?.lastEventTime
                if (SessionManager.currentSession == null) {
                    SessionManager.currentSession = SessionRecord(timeMillis, null)
                    SessionEventLogger.logActivateApp(
                        appContext,
                        activityName,
                        SessionManager.sourceApplication
                    )
                } else if (lastEventTime != null) {
                    val elapsed = timeMillis - lastEventTime
                    val settings = RemoteConfigProvider.getSettings(SdkSettings.getAppId())
                    // Without settings a session times out after 60 seconds
                    if (elapsed > (if (settings == null) 60 else settings.sessionTimeoutSeconds) * 1000) {
                        // The old session is logged as deactivated before it is replaced, so that
                        // report refers to the session just ended.
                        SessionEventLogger.logDeactivateApp(
                            activityName,
                            SessionManager.currentSession,
                            SessionManager.sourceApplication
                        )
                        SessionEventLogger.logActivateApp(
                            appContext,
                            activityName,
                            SessionManager.sourceApplication
                        )
                        SessionManager.currentSession = SessionRecord(timeMillis, null)
                    } else if (elapsed > 1000L) {
                        val active = SessionManager.currentSession
                        if (active != null) {
                            active.interruptionCount++
                        }
                    }
                }
                // Whichever branch ran, any current session gets timeMillis as its last event time
                // and is saved.
                SessionManager.currentSession?.lastEventTime = timeMillis
                SessionManager.currentSession?.save()
            }
            else -> {
                val result = extra as ResultHandler
                // Any index other than 0 and 1 lands here, so this branch serves the plugin
                // constructor.
                FlutterFirebaseAnalyticsPlugin.setSessionTimeoutDuration(payload as FlutterFirebaseAnalyticsPlugin, timeMillis, result)
            }
        }
    }
}
