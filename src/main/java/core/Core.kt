package core

import app.task.CaptureTask
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import util.ResultConsumer

class PendingOperation

/** Wraps a future; [result]'s value waits for its outcome. */
class ResultFuture(private val future: Future<*>) {
    val result = Result()

    inner class Result {
        /** Throws ExecutionException when the future failed, InterruptedException when interrupted. */
        val value: Any? get() = future.get()
    }
}

interface FutureCallback<T> {
    fun onSuccess(value: T)
    fun onError(throwable: Throwable)
}

class LiveDataValue(val state: Any?)

/** Posts each observed value to [executor] as a case 16 task, which hands its state to [delegate]. */
class LiveDataObserver(
    private val executor: Executor,
    val delegate: ResultConsumer<Any?>
) : ResultConsumer<LiveDataValue> {
    val active = AtomicBoolean(true)

    override fun accept(value: LiveDataValue) {
        executor.execute(CaptureTask(16, this, value))
    }
}
