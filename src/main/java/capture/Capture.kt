package capture

import android.graphics.Bitmap
import androidx.concurrent.futures.ResolvableFuture
import camera.ImageCaptureException
import camera.ImageProxy
import camera.ImageSaveResult
import java.util.concurrent.Executor

/** Holds the capture session it runs. */
class CaptureOwner(val session: CaptureSession)

/**
 * One image capture. The capture pipeline completes [captureState] when the image is captured.
 */
class CaptureSession(val callbacks: CaptureCallbacks) {
    var aborted = false
    val captureState = CaptureState()
    var complete = false
        private set

    fun markComplete() {
        complete = true
    }
}

/** Its [future] is done once the image is captured. */
class CaptureState {
    val future: ResolvableFuture<Any?> = ResolvableFuture.create()
}

/** The app's callback, or null, and the executor it runs on. */
class CaptureCallbacks(val executor: Executor, val callback: Callback?) {
    interface Callback {
        fun onCaptureSuccess(image: ImageProxy)
        fun onImageSaved(result: ImageSaveResult)
        fun onError(exception: ImageCaptureException)
        fun onPostviewBitmapAvailable(bitmap: Bitmap)
    }
}

/** Hands an in-memory image to the app's callback. */
class CaptureResultTask(val callbacks: CaptureCallbacks, val image: ImageProxy) : Runnable {
    override fun run() {
        callbacks.callback!!.onCaptureSuccess(image)
    }
}

/** The capture sessions waiting to run. */
class CaptureRegistry {
    val pendingRequests = ArrayList<CaptureSession>()
}
