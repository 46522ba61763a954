package sync

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import core.PendingOperation

/**
 * Operations still running and the shared future that completes when none is left; [completer]
 * and [future] are null once it completed.
 */
class ObserverSet {
    val lock = Any()
    val pending = HashSet<PendingOperation>()
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null
    var future: ListenableFuture<Any?>? = CallbackToFutureAdapter.getFuture { completer = it; "ObserverSet" }
}
