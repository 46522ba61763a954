package core

import android.util.Log
import androidx.concurrent.futures.k_2
import java.util.concurrent.atomic.AtomicInteger

/** A surface whose [terminationFuture] completes once it is closed while [useCount] is 0. */
class DeferrableSurface {
    val lock = Any()
    var closed = false
    var useCount = 0
    private val terminationCompleter = k_2<Any?>()
    val terminationFuture = terminationCompleter.future

    init {
        logCounts(activeCount.incrementAndGet(), totalCount.incrementAndGet(), "Surface created")
    }

    fun close() {
        synchronized(lock) {
            closed = true
            if (useCount == 0) terminationCompleter.b(null)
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
