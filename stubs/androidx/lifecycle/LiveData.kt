// Stand-in for androidx.lifecycle.LiveData, which is served only as an AAR that Maven puts on no
// class path: setting a value hands it to every observer; onActive and onInactive run when the
// first observer comes and the last one goes.
package androidx.lifecycle

import util.ResultConsumer

open class LiveData<T> {
    private val observers = LinkedHashSet<ResultConsumer<T>>()

    var value: T? = null
        set(value) {
            field = value
            @Suppress("UNCHECKED_CAST")
            for (observer in observers.toList()) observer.accept(value as T)
        }

    @Suppress("UNCHECKED_CAST")
    fun observeForever(observer: ResultConsumer<*>) {
        if (observers.add(observer as ResultConsumer<T>) && observers.size == 1) onActive()
    }

    fun removeObserver(observer: ResultConsumer<*>) {
        if (observers.remove(observer) && observers.isEmpty()) onInactive()
    }

    fun hasActiveObservers(): Boolean = observers.isNotEmpty()

    protected open fun onActive() {}

    protected open fun onInactive() {}
}
