package camera

import android.net.Uri
import processing.SurfaceOutput

/** A captured image, handed in by the camera pipeline; [close] releases it. */
interface ImageProxy {
    fun close()
}

/** The result of a saved image: where it was saved. */
class ImageSaveResult(val savedUri: Uri?)

class ImageCaptureException(message: String) : Exception(message)

class SurfaceOutputEvent(val output: SurfaceOutput)
