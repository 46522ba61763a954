package processing

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import gl.GlRenderer
import java.util.concurrent.Executor

/**
 * Draws each frame of its input texture to its output surfaces through [renderer] and completes
 * the pending captures with the frame's timestamp.
 */
open class SurfaceSession(
    val executor: Executor,
    val handler: Handler,
    val renderer: GlRenderer
) : SurfaceTexture.OnFrameAvailableListener {
    val pendingCaptures = ArrayList<PendingCapture>()
    val outputSurfaces = LinkedHashMap<SurfaceOutput, Surface>()
    var inputSurfaceCount = 0

    override fun onFrameAvailable(texture: SurfaceTexture) {
        texture.updateTexImage()
        draw(texture.timestamp)
    }

    protected fun draw(timestampNs: Long) {
        for (surface in outputSurfaces.values) renderer.render(timestampNs, surface)
        for (capture in pendingCaptures) capture.completer.set(timestampNs)
        pendingCaptures.clear()
    }
}

/** A capture completed with the timestamp of the next frame. */
class PendingCapture(val completer: CallbackToFutureAdapter.Completer<Long>)
