package callbacks

import camera.SurfaceOutputEvent
import processing.SurfaceOutput
import processing.SurfaceSession
import util.ResultConsumer

/** Cases 2 and 3 take a closed output's surface out of the session and off its renderer. */
class SurfaceOutputListener(
    val caseIndex: Int,
    val session: SurfaceSession,
    val output: SurfaceOutput
) : ResultConsumer<SurfaceOutputEvent> {
    override fun accept(value: SurfaceOutputEvent) {
        when (caseIndex) {
            2, 3 -> session.outputSurfaces.remove(output)?.let { session.renderer.unregisterOutputSurface(it) }
        }
    }
}
