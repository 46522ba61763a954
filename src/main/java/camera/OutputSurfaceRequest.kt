package camera

import android.graphics.Matrix
import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor
import util.ResultConsumer

/** The camera's request for an input surface of [resolution]. */
class OutputSurfaceRequest(val resolution: Size, val primary: Boolean) {
    var surface: Surface? = null
        private set
    private var releaseExecutor: Executor? = null
    private var releaseCallback: ResultConsumer<Surface>? = null
    private var listenerExecutor: Executor? = null
    private var listener: ResultConsumer<Matrix>? = null

    fun setListener(executor: Executor, listener: ResultConsumer<Matrix>) {
        listenerExecutor = executor
        this.listener = listener
    }

    fun provideSurface(surface: Surface, executor: Executor, releaseCallback: ResultConsumer<Surface>) {
        this.surface = surface
        releaseExecutor = executor
        this.releaseCallback = releaseCallback
    }

    /** Called by the camera with a new transformation of the surface. */
    fun updateTransformation(transformation: Matrix) {
        listenerExecutor?.execute { listener!!.accept(transformation) }
    }

    /** Called by the camera when it is done with the surface. */
    fun release() {
        releaseExecutor?.execute { releaseCallback!!.accept(surface!!) }
    }
}
