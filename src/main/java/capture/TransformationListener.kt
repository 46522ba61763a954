package capture

import android.graphics.Matrix
import camera.OutputSurfaceRequest
import processing.SurfaceSession
import util.ResultConsumer

/** Case 5 hands the request's new transformation to the session's renderer. */
class TransformationListener(
    val caseIndex: Int,
    val session: SurfaceSession,
    val request: OutputSurfaceRequest
) : ResultConsumer<Matrix> {
    override fun accept(value: Matrix) {
        when (caseIndex) {
            5 -> session.renderer.transform = value
        }
    }
}
