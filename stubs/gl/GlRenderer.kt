// Stand-in for the GL renderer, which is not rebuilt: no GL; it keeps its texture ids, its output
// surfaces and, for each surface, the timestamp of the last frame drawn to it.
package gl

import android.graphics.Matrix
import android.view.Surface
import java.util.concurrent.atomic.AtomicBoolean

class GlRenderer {
    val initialized = AtomicBoolean(false)
    var glThread: Thread? = null
    val textureName = 1
    val primaryTextureName = 2
    val secondaryTextureName = 3
    var transform: Matrix? = null
    val outputSurfaces = LinkedHashSet<Surface>()
    val drawnFrames = HashMap<Surface, Long>()

    fun init() {
        glThread = Thread.currentThread()
        initialized.set(true)
    }

    fun registerOutputSurface(surface: Surface) {
        outputSurfaces.add(surface)
    }

    fun unregisterOutputSurface(surface: Surface) {
        outputSurfaces.remove(surface)
    }

    fun render(timestampNs: Long, surface: Surface) {
        drawnFrames[surface] = timestampNs
    }
}
