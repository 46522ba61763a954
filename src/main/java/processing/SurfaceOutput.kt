/*
 * Hands out a wrapped surface and remembers the executor and close listener given with it; a close
 * request then posts a case 25 task, holding this output and the listener's reference, to that
 * executor.
 */
package processing

import android.view.Surface
import app.task.CaptureTask
import camera.SurfaceOutputEvent
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import util.ResultConsumer

/** An output surface; a close request reaches the listener given with [getSurface]. */
class SurfaceOutput(private val surface: Surface) {
    private var executor: Executor? = null
    private val listener = AtomicReference<ResultConsumer<SurfaceOutputEvent>>()

    fun getSurface(executor: Executor, listener: ResultConsumer<SurfaceOutputEvent>): Surface {
        this.executor = executor
        this.listener.set(listener)
        return surface
    }

    fun requestClose() {
        // Does nothing before getSurface is called, because the executor is still null.
        executor?.execute(CaptureTask(25, this, listener))
    }
}
