/*
 * Tracks a surface's closed flag and use count, completing the termination future once it is
 * closed while unused, and logs process-wide surface counts when created.
 */
package core

import android.util.Log
import androidx.concurrent.futures.ResolvableFuture
import java.util.concurrent.atomic.AtomicInteger

/** A surface whose [terminationFuture] completes once it is closed while [useCount] is 0. */
class DeferrableSurface {
    /**
     * Guards closed and useCount so close reads a consistent use count.
     */
    val lock = Any()
    var closed = false
    var useCount = 0
    val terminationFuture: ResolvableFuture<Any?> = ResolvableFuture.create()

    init {
        logCounts(activeCount.incrementAndGet(), totalCount.incrementAndGet(), "Surface created")
    }

    fun close() {
        synchronized(lock) {
            closed = true
            // A surface still in use is only marked closed, and its future stays pending here.
            if (useCount == 0) terminationFuture.set(null)
        }
    }

    fun logCounts(active: Int, total: Int, message: String) {
        Log.d("DeferrableSurface", "$message[total_surfaces=$total, used_surfaces=$active]($this)")
    }

    companion object {
        val activeCount = AtomicInteger()
        val totalCount = AtomicInteger()
    }
}
