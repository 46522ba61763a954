/*
 * Runs CaptureTask cases under Robolectric and checks their effects on camera surfaces: use
 * counters, a posted job finishing, image-release and close callbacks, and input and output
 * surfaces registered with a GlRenderer that two sessions share. Each task runs synchronously,
 * then the tests drive frames or releases and assert on the renderer's recorded state.
 */
package app.task

import android.app.job.JobParameters
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.ImageWriter
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.OutputSurfaceRequest
import camera.SurfaceOutputEvent
import camera2.ImageReleaseListener
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import core.DeferrableSurface
import dualprocessing.PreviewSession
import gl.GlRenderer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import processing.PendingCapture
import processing.SurfaceOutput
import processing.SurfaceSession
import util.ResultConsumer

@RunWith(RobolectricTestRunner::class)
class SurfacesTest {
    /**
     * Runs tasks on the calling thread, so callbacks finish before the next assertion.
     */
    private val direct = Executor { it.run() }
    private val renderer = GlRenderer()
    private val session = SurfaceSession(direct, Handler(Looper.getMainLooper()), renderer)
    private val preview = PreviewSession(direct, Handler(Looper.getMainLooper()), renderer)

    private fun newSurface() = Surface(SurfaceTexture(9))

    @Test
    fun terminatedSurfaceIsCountedOffAndFailureIsReported() {
        val surface = DeferrableSurface()
        // The counters are static, so the checks compare with values read just before closing.
        val active = DeferrableSurface.activeCount.get()
        val total = DeferrableSurface.totalCount.get()
        surface.close()
        // Case 13 on a closed surface must lower the active count by one and leave the total
        // alone.
        CaptureTask(13, surface, "trace").run()
        assertEquals(active - 1, DeferrableSurface.activeCount.get())
        assertEquals(total, DeferrableSurface.totalCount.get())

        val failed = DeferrableSurface()
        failed.useCount = 2
        // With the surface still open and used twice, a failed termination must raise an error
        // that reports that state.
        failed.terminationFuture.setException(RuntimeException())
        val error = assertThrows(IllegalArgumentException::class.java) { CaptureTask(13, failed, "trace").run() }
        assertTrue(error.message!!.contains("[closed: false, use_count: 2]"))
    }

    @Test
    fun startedJobFinishesWithoutReschedule() {
        val service = Robolectric.setupService(JobInfoSchedulerService::class.java)
        val params = JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null)
        // onStartJob only posts case 20 to the main looper, so the job stays unfinished until the
        // looper idles.
        assertTrue(service.onStartJob(params))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }

    @Test
    fun releasedImageReachesTheListener() {
        val writer = ImageWriter.newInstance(newSurface(), 1)
        var released: ImageWriter? = null
        CaptureTask(21, object : ImageReleaseListener {
            override fun onImageReleased(writer: ImageWriter) { released = writer }
        }, writer).run()
        assertSame(writer, released)
    }

    @Test
    fun pendingCaptureCompletesOnTheNextFrame() {
        var capture: PendingCapture? = null
        // getFuture hands its completer to the PendingCapture; the string only labels the future.
        val timestamp = CallbackToFutureAdapter.getFuture<Long> { capture = PendingCapture(it); "capture" }
        CaptureTask(22, session, capture).run()
        val texture = SurfaceTexture(1)
        // The next frame completes the capture with the texture's timestamp and drops it from
        // pendingCaptures, so get() below does not block.
        session.onFrameAvailable(texture)
        assertEquals(texture.timestamp, timestamp.get())
        assertTrue(session.pendingCaptures.isEmpty())
    }

    @Test
    fun outputSurfaceIsRegisteredUntilClosed() {
        // Case 23 targets the SurfaceSession and 27 the PreviewSession; each must map the output
        // to its surface and register that surface with the shared renderer.
        for ((caseIndex, target) in listOf(23 to session, 27 to preview)) {
            val surface = newSurface()
            val output = SurfaceOutput(surface)
            CaptureTask(caseIndex, target, output).run()
            assertSame(surface, target.outputSurfaces[output])
            assertTrue(surface in renderer.outputSurfaces)
            // Closing must undo both registrations, which leaves the renderer empty for the next
            // case.
            output.requestClose()
            assertTrue(target.outputSurfaces.isEmpty())
            assertTrue(renderer.outputSurfaces.isEmpty())
        }
    }

    @Test
    fun inputSurfaceFeedsTheOutputsUntilReleased() {
        val request = OutputSurfaceRequest(Size(1920, 1080), true)
        // init records this thread as the GL thread, which case 24 needs, as the checks at the end
        // show.
        renderer.init()
        val output = newSurface()
        CaptureTask(23, session, SurfaceOutput(output)).run()
        CaptureTask(24, session, request).run()
        assertEquals(1, session.inputSurfaceCount)
        val input = request.surface!!
        assertTrue(input.isValid)
        // A frame on the input's texture draws to the output from case 23.
        session.onFrameAvailable(shadowOf(input).surfaceTexture)
        assertTrue(output in renderer.drawnFrames)
        val transform = Matrix()
        // The matrix reaches the renderer as the same object.
        request.updateTransformation(transform)
        assertSame(transform, renderer.transform)
        request.release()
        assertFalse(input.isValid)
        assertEquals(0, session.inputSurfaceCount)

        val offThread = GlRenderer()
        val uninitialized = SurfaceSession(direct, Handler(Looper.getMainLooper()), offThread)
        // Case 24 fails before init, and still fails after init ran on another thread.
        assertThrows(IllegalStateException::class.java) { CaptureTask(24, uninitialized, request).run() }
        Thread { offThread.init() }.apply { start(); join() }
        assertThrows(IllegalStateException::class.java) { CaptureTask(24, uninitialized, request).run() }
    }

    @Test
    fun previewInputsUseTheirTexturesAndSecondaryFramesDraw() {
        renderer.init()
        val output = newSurface()
        CaptureTask(27, preview, SurfaceOutput(output)).run()
        // The flag picks the texture: true gets primaryTexture and false gets secondaryTexture, as
        // checked below.
        val primary = OutputSurfaceRequest(Size(640, 480), true)
        val secondary = OutputSurfaceRequest(Size(640, 480), false)
        CaptureTask(26, preview, primary).run()
        CaptureTask(26, preview, secondary).run()
        assertEquals(2, preview.inputSurfaceCount)
        assertSame(preview.primaryTexture, shadowOf(primary.surface!!).surfaceTexture)
        assertSame(preview.secondaryTexture, shadowOf(secondary.surface!!).surfaceTexture)
        // Frames on the secondary texture must also draw to the output.
        preview.onFrameAvailable(preview.secondaryTexture!!)
        assertTrue(output in renderer.drawnFrames)
        secondary.release()
        assertFalse(secondary.surface!!.isValid)
        assertEquals(1, preview.inputSurfaceCount)
    }

    @Test
    fun closeEventGoesToTheConsumerHeldWhenTheTaskRuns() {
        val output = SurfaceOutput(newSurface())
        val events = ArrayList<String>()
        val reference = AtomicReference(ResultConsumer<SurfaceOutputEvent> { events.add("first") })
        // The consumer is read from the reference when the task runs, so only the replacement is
        // called, with an event naming this output.
        val task = CaptureTask(25, output, reference)
        reference.set(ResultConsumer { assertSame(output, it.output); events.add("second") })
        task.run()
        assertEquals(listOf("second"), events)
    }
}
