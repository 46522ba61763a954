/*
 * Drives CaptureTask cases 3 to 10 against one capture session whose callbacks run inline and
 * record every delivery, checking when callbacks fire and when the capture is marked complete.
 */
package app.task

import android.graphics.Bitmap
import camera.ImageCaptureException
import camera.ImageProxy
import camera.ImageSaveResult
import capture.CaptureCallbacks
import capture.CaptureOwner
import capture.CaptureRegistry
import capture.CaptureSession
import java.util.concurrent.Executor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageCaptureTest {
    private val received = ArrayList<Any>()
    private val callback = object : CaptureCallbacks.Callback {
        override fun onCaptureSuccess(image: ImageProxy) { received.add(image) }
        override fun onImageSaved(result: ImageSaveResult) { received.add(result) }
        override fun onError(exception: ImageCaptureException) { received.add(exception) }
        override fun onPostviewBitmapAvailable(bitmap: Bitmap) { received.add(bitmap) }
    }
    /**
     * The executor is inline, so each callback's result is in received before the task returns.
     */
    private val callbacks = CaptureCallbacks(Executor { it.run() }, callback)
    private val session = CaptureSession(callbacks)
    private val owner = CaptureOwner(session)
    /**
     * Records close so tests can see whether the image was released.
     */
    private val image = object : ImageProxy {
        var closed = false
        override fun close() { closed = true }
    }

    /**
     * In case 3 an aborted capture closes the image without a callback; otherwise the capture
     * state future must be done, or the task throws and leaves the capture incomplete.
     */
    @Test
    fun inMemoryImageIsClosedWhenAbortedAndNeedsTheCapturedState() {
        session.aborted = true
        CaptureTask(3, owner, image).run()
        assertTrue(image.closed)
        assertTrue(received.isEmpty())

        session.aborted = false
        val error = assertThrows(IllegalStateException::class.java) { CaptureTask(3, owner, image).run() }
        assertEquals("onImageCaptured() must be called before onFinalResult()", error.message)
        assertFalse(session.complete)

        // Once the image is captured, case 3 delivers the image and marks the capture complete.
        session.captureState.future.set(null)
        CaptureTask(3, owner, image).run()
        assertTrue(session.complete)
        assertEquals(listOf(image), received)
    }

    /**
     * Case 4 delivers a save result and completes the capture, but stays silent while the capture
     * is aborted.
     */
    @Test
    fun savedImageReachesTheCallbackUnlessAborted() {
        val result = ImageSaveResult(null)
        session.captureState.future.set(null)
        session.aborted = true
        CaptureTask(4, owner, result).run()
        assertTrue(received.isEmpty())

        session.aborted = false
        CaptureTask(4, owner, result).run()
        assertTrue(session.complete)
        assertEquals(listOf(result), received)
    }

    /**
     * Case 5 delivers a postview bitmap yet leaves the capture incomplete.
     */
    @Test
    fun postviewBitmapDoesNotCompleteTheCapture() {
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        CaptureTask(5, owner, bitmap).run()
        assertEquals(listOf(bitmap), received)
        assertFalse(session.complete)
    }

    /**
     * Case 6 delivers the error and completes the capture.
     */
    @Test
    fun errorReachesTheCallbackAndCompletesTheCapture() {
        val exception = ImageCaptureException("failed")
        session.captureState.future.set(null)
        CaptureTask(6, owner, exception).run()
        assertEquals(listOf(exception), received)
        assertTrue(session.complete)
    }

    /**
     * Case 7 removes the finished session from the registry's pending list.
     */
    @Test
    fun finishedCaptureLeavesTheRegistry() {
        val registry = CaptureRegistry()
        registry.pendingRequests.add(session)
        CaptureTask(7, registry, session).run()
        assertTrue(registry.pendingRequests.isEmpty())
    }

    /**
     * With no callback, case 8 throws this IllegalStateException, case 9 does nothing, and case 10
     * throws NullPointerException.
     */
    @Test
    fun missingCallbackFailsOrIsSkippedByCase() {
        val none = CaptureCallbacks(Executor { it.run() }, null)
        val error = assertThrows(IllegalStateException::class.java) {
            CaptureTask(8, none, ImageCaptureException("failed")).run()
        }
        assertEquals("One and only one callback is allowed.", error.message)
        CaptureTask(9, none, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).run()
        assertThrows(NullPointerException::class.java) { CaptureTask(10, none, ImageSaveResult(null)).run() }
    }
}
