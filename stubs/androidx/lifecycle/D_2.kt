// Stand-in for androidx.lifecycle's minified merged-live-data source class: observes its source
// while plugged and hands each value to b.
package androidx.lifecycle

import util.ResultConsumer

class D_2<T>(val a: E_2<T>, val b: ResultConsumer<T>) : ResultConsumer<T> {
    fun plug() = a.observeForever(this)

    fun unplug() = a.removeObserver(this)

    override fun accept(value: T) = b.accept(value)
}
