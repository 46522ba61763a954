/*
 * A surface session fed by two textures: each frame callback latches the primary texture's latest
 * image, then the firing texture's, and draws once at the firing texture's timestamp.
 */
package dualprocessing

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import gl.GlRenderer
import java.util.concurrent.Executor
import processing.SurfaceReleaseCallback
import processing.SurfaceSession

/** A session with two inputs: a frame of the secondary texture updates both and draws. */
class PreviewSession(executor: Executor, handler: Handler, renderer: GlRenderer) :
    SurfaceSession(executor, handler, renderer) {
    var primaryTexture: SurfaceTexture? = null
    var secondaryTexture: SurfaceTexture? = null

    override fun onFrameAvailable(texture: SurfaceTexture) {
        // When no primary texture is set, only the firing texture is updated.
        primaryTexture?.updateTexImage()
        texture.updateTexImage()
        draw(texture.timestamp)
    }
}

class PreviewReleaseCallback(session: PreviewSession, texture: SurfaceTexture, surface: Surface) :
    SurfaceReleaseCallback(session, null, texture, surface)
