/*
 * Checks how video events fed through a VideoEventDispatcher reach the Player's state, its
 * listeners and its analytics collector. Listeners record every flag and event they get, and the
 * queue tracker is given distinct playing and reading periods so each event's time shows which
 * period it was sent for.
 */
package app.task

import analytics.AnalyticsEvent
import analytics.EventTime
import com.google.firebase.crashlytics.internal.concurrency.VideoAnalyticsEvent
import com.google.firebase.messaging.PlayerEvent
import media.Format
import media.VideoSize
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.DecoderCounters
import player.DecoderReuseEvaluation
import player.Player
import player.VideoSizeEvent
import source.MediaPeriodId

@RunWith(RobolectricTestRunner::class)
class VideoEventsTest {
    private val player = Player()
    private val dispatcher = VideoEventDispatcher(player.ComponentListener())
    private val queueTracker = player.analyticsCollector.queueTracker
    private val playerEvents = ArrayList<Pair<Int, Any?>>()
    private val collectorEvents = ArrayList<Triple<EventTime, Int, Any?>>()

    @Before
    fun listen() {
        player.listeners.add { flag, event -> playerEvents.add(flag to event) }
        player.analyticsCollector.addListener { time, flag, event -> collectorEvents.add(Triple(time, flag, event)) }
        queueTracker.playingPeriod = MediaPeriodId()
        queueTracker.readingPeriod = MediaPeriodId()
    }

    @Test
    fun videoSizeIsStoredBeforeListenersHearOfIt() {
        val size = VideoSize(640, 480)
        var sizeSeen: VideoSize? = null
        // This listener reads the stored size when notified, so the check shows the size is set
        // first.
        player.listeners.add { _, _ -> sizeSeen = player.videoSize }
        CaptureTask(0, dispatcher, size).run()
        assertSame(size, sizeSeen)
        // The test expects one player event, flag 25, carrying the same size.
        assertEquals(25, playerEvents.single().first)
        assertSame(size, (playerEvents.single().second as VideoSizeEvent).videoSize)
    }

    @Test
    fun formatIsStoredAndSentForTheReadingPeriod() {
        val format = Format()
        // This form takes no case number; the format is stored and one collector event, flag 1017,
        // is sent with the reading period.
        CaptureTask(dispatcher, format, DecoderReuseEvaluation()).run()
        assertSame(format, player.videoFormat)
        val (time, flag, event) = collectorEvents.single()
        assertSame(queueTracker.readingPeriod, time.mediaPeriodId)
        assertEquals(1017, flag)
        assertEquals(0, (event as AnalyticsEvent).caseIndex)
    }

    @Test
    fun disablingSendsCountersForThePlayingPeriodThenClearsFormat() {
        player.videoFormat = Format()
        val counters = DecoderCounters()
        // Case 2 sends the counters for the playing period as a case 12 event under flag 1020,
        // then clears the stored format.
        CaptureTask(2, dispatcher, counters).run()
        val (time, flag, event) = collectorEvents.single()
        assertSame(queueTracker.playingPeriod, time.mediaPeriodId)
        assertEquals(1020, flag)
        event as VideoAnalyticsEvent
        assertEquals(12, event.caseIndex)
        assertSame(time, event.eventTime)
        assertSame(counters, event.counters)
        assertNull(player.videoFormat)
    }

    @Test
    fun firstFrameReachesPlayerListenersOnlyForTheCurrentOutput() {
        val output = Any()
        // While the output is not the player's current videoOutput, only the collector hears of
        // the frame, under flag 26 with its render time.
        ExtraTask(dispatcher, output, 42L).run()
        val (time, flag, event) = collectorEvents.single()
        assertEquals(26, flag)
        event as VideoAnalyticsEvent
        assertSame(time, event.eventTime)
        assertSame(output, event.output)
        assertEquals(42L, event.renderTimeMs)
        assertTrue(playerEvents.isEmpty())

        // Once the output is current, player listeners also get flag 26 with a case 5 PlayerEvent.
        player.videoOutput = output
        ExtraTask(dispatcher, output, 43L).run()
        assertEquals(26, playerEvents.single().first)
        assertEquals(5, (playerEvents.single().second as PlayerEvent).caseIndex)
    }
}
