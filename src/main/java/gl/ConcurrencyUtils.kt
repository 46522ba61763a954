/*
 * Precondition checks that throw IllegalStateException on the wrong initialization state or the
 * wrong thread.
 */
package gl

import java.util.concurrent.atomic.AtomicBoolean

object ConcurrencyUtils {
    fun checkInitialized(flag: AtomicBoolean, expected: Boolean) {
        check(flag.get() == expected) { if (expected) "Not initialized" else "Already initialized" }
    }

    /**
     * Compares identity, so only that exact thread object passes.
     */
    fun checkGlThread(thread: Thread) {
        check(Thread.currentThread() === thread) { "Not in GL thread" }
    }
}
