package player

import analytics.AnalyticsCollector
import media.Format
import media.VideoSize

/** The video player that the event tasks act on. */
class Player {
    var videoSize = VideoSize(0, 0)
    var videoFormat: Format? = null
    var videoOutput: Any? = null
    val listeners = ListenerSet()
    val analyticsCollector = AnalyticsCollector()

    inner class ComponentListener {
        val player: Player get() = this@Player
    }
}
