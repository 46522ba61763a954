package analytics

import android.os.SystemClock
import media.Format
import player.DecoderReuseEvaluation
import source.MediaPeriodId

/** Stamps analytics events with the clock and a media period, and sends them to its listeners. */
class AnalyticsCollector {
    val queueTracker = QueueTracker()
    private val listeners = ArrayList<(EventTime, Int, Any?) -> Unit>()

    fun addListener(listener: (eventTime: EventTime, eventFlag: Int, event: Any?) -> Unit) {
        listeners.add(listener)
    }

    fun generateEventTime(period: MediaPeriodId?) = EventTime(SystemClock.elapsedRealtime(), period)

    fun generateReadingEventTime() = generateEventTime(queueTracker.readingPeriod)

    fun sendEvent(eventTime: EventTime, eventFlag: Int, event: Any?) {
        for (listener in listeners) listener(eventTime, eventFlag, event)
    }

    class QueueTracker {
        var playingPeriod: MediaPeriodId? = null
        var readingPeriod: MediaPeriodId? = null
    }
}

class EventTime(val realtimeMs: Long, val mediaPeriodId: MediaPeriodId?)

/** The event of case 1: the new video format and the decoder reuse evaluation. */
class AnalyticsEvent(val caseIndex: Int, val format: Format?, val reuseEvaluation: DecoderReuseEvaluation?)
