package sync

import androidx.concurrent.futures.k_2
import androidx.concurrent.futures.n_2
import core.PendingOperation

/**
 * Operations still running and the shared future that completes when none is left; [completer]
 * and [future] are null once it completed.
 */
class ObserverSet {
    val lock = Any()
    val pending = HashSet<PendingOperation>()
    var completer: k_2<Any?>? = k_2()
    var future: n_2<Any?>? = completer?.future
}
