package processing

import android.graphics.SurfaceTexture
import android.view.Surface
import camera.OutputSurfaceRequest
import util.ResultConsumer

/** Releases an input texture and surface once the camera is done with them. */
open class SurfaceReleaseCallback(
    val session: SurfaceSession,
    val request: OutputSurfaceRequest?,
    val texture: SurfaceTexture,
    val surface: Surface
) : ResultConsumer<Surface> {
    override fun accept(value: Surface) {
        texture.setOnFrameAvailableListener(null)
        texture.release()
        surface.release()
        session.inputSurfaceCount--
    }
}
