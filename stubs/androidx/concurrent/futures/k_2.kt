// Stand-in for androidx.concurrent.futures' minified completer class: completes or fails the n_2
// future it holds.
package androidx.concurrent.futures

class k_2<T> {
    val future = n_2<T>()

    fun b(value: T): Boolean = future.complete(value)

    fun d(throwable: Throwable): Boolean = future.completeExceptionally(throwable)
}
