/*
 * Exercises CaptureTask cases 11, 12 and 14 to 19 against futures, live data and latches under
 * Robolectric; each test builds its inputs, runs one task inline and asserts the outcome.
 */
package app.task

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LiveData
import core.FutureCallback
import core.LiveDataObserver
import core.LiveDataValue
import core.PendingOperation
import core.ResultFuture
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import livedata.MergedLiveData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sync.ObserverSet
import util.ResultConsumer

@RunWith(RobolectricTestRunner::class)
class FuturesLiveDataTest {
    private val states = ArrayList<Any?>()
    /**
     * The executor is direct, so case 16 tasks run inside accept and states fills at once.
     */
    private val observer = LiveDataObserver(Executor { it.run() }) { states.add(it) }

    /**
     * Case 11 removes one pending operation; only removing the last one completes the shared
     * future with null and clears both completer and future.
     */
    @Test
    fun lastPendingOperationCompletesTheSharedFuture() {
        val set = ObserverSet()
        val first = PendingOperation()
        val second = PendingOperation()
        set.pending.addAll(listOf(first, second))
        val future = set.future!!
        CaptureTask(11, set, first).run()
        assertNotNull(set.completer)
        assertTrue(!future.isDone)
        CaptureTask(11, set, second).run()
        assertNull(future.get())
        assertNull(set.completer)
        assertNull(set.future)
    }

    @Test
    fun futureOutcomeReachesTheCallback() {
        val outcomes = ArrayList<Any?>()
        val callback = object : FutureCallback<Any?> {
            override fun onSuccess(value: Any?) {
                if (value == "boom") throw IllegalArgumentException()
                outcomes.add(value)
            }
            override fun onError(throwable: Throwable) { outcomes.add(throwable) }
        }
        // A success reaches onSuccess, and a failure reaches onError as an ExecutionException
        // wrapping the original, because ResultFuture's value calls get.
        CaptureTask(12, ResultFuture(CompletableFuture.completedFuture("done")), callback).run()
        val failure = IllegalStateException()
        CaptureTask(12, ResultFuture(CompletableFuture.failedFuture<Any>(failure)), callback).run()
        assertEquals("done", outcomes[0])
        assertTrue((outcomes[1] as ExecutionException).cause === failure)
        // An exception thrown inside onSuccess propagates out of the task instead of reaching
        // onError.
        assertThrows(IllegalArgumentException::class.java) {
            CaptureTask(12, ResultFuture(CompletableFuture.completedFuture("boom")), callback).run()
        }
    }

    @Test
    fun removedObserverNoLongerReceivesValues() {
        val observable = LiveDataObservable()
        observable.liveData.observeForever(observer)
        observable.liveData.value = LiveDataValue("first")
        // Case 14 removes the observer, so only the value set before it is recorded.
        CaptureTask(14, observable, observer).run()
        observable.liveData.value = LiveDataValue("second")
        assertEquals(listOf("first"), states)
    }

    @Test
    fun completerGetsTheCurrentStateOrFailsWithoutValue() {
        val observable = LiveDataObservable()
        // Case 15 fails the completer when the live data has no value, and completes it with the
        // value's state once one is set.
        val empty = CallbackToFutureAdapter.getFuture<Any?> { CaptureTask(15, observable, it).run() }
        val error = assertThrows(ExecutionException::class.java) { empty.get() }.cause!!
        assertTrue(error is IllegalStateException)
        assertEquals("Observable has not yet been initialized with a value.", error.message)

        observable.liveData.value = LiveDataValue("ready")
        val ready = CallbackToFutureAdapter.getFuture<Any?> { CaptureTask(15, observable, it).run() }
        assertEquals("ready", ready.get())
    }

    @Test
    fun inactiveObserverDropsValues() {
        // Case 16 forwards the state while the observer is active, and once active turns false the
        // values are dropped.
        CaptureTask(16, observer, LiveDataValue("kept")).run()
        observer.active.set(false)
        CaptureTask(16, observer, LiveDataValue("dropped")).run()
        assertEquals(listOf("kept"), states)
    }

    @Test
    fun addedSourceFeedsTheMergedLiveData() {
        val merged = MergedLiveData()
        merged.observeForever(ResultConsumer<Any?> { states.add(it) })
        val source = LiveData<Int>()
        // The merged data is already observed, so adding the source plugs it at once and 1
        // arrives.
        CaptureTask(17, merged, source).run()
        source.value = 1

        val later = MergedLiveData()
        val laterSource = LiveData<Int>()
        // This source is added before any observer, so it is plugged when later gains one, and 2
        // still arrives.
        CaptureTask(17, later, laterSource).run()
        later.observeForever(ResultConsumer<Any?> { states.add(it) })
        laterSource.value = 2
        assertEquals(listOf(1, 2), states)

        // Adding the same source twice throws IllegalArgumentException, and a null source throws
        // with this message.
        assertThrows(IllegalArgumentException::class.java) { CaptureTask(17, merged, source).run() }
        val error = assertThrows(NullPointerException::class.java) { CaptureTask(17, merged, null).run() }
        assertEquals("source cannot be null", error.message)
    }

    @Test
    fun latchIsCountedDownEvenWhenTheTaskThrows() {
        val latch = CountDownLatch(2)
        // Case 18 counts the latch down after both runs, including the one whose work throws, and
        // that exception still propagates.
        CaptureTask(18, QueuedTask {}, latch).run()
        assertThrows(IllegalStateException::class.java) {
            CaptureTask(18, QueuedTask { throw IllegalStateException() }, latch).run()
        }
        assertEquals(0L, latch.count)
    }

    @Test
    fun completerCompletesAndOtherFutureIsCancelled() {
        val other = ResolvableFuture.create<Any?>()
        // Case 19 completes the given completer with null and cancels the other future.
        val completed = CallbackToFutureAdapter.getFuture<Any?> { CaptureTask(19, it, other).run() }
        assertNull(completed.get())
        assertTrue(other.isCancelled)
    }
}
