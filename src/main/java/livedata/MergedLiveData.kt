package livedata

import androidx.lifecycle.LiveData
import util.ResultConsumer

/** A live data whose sources are observed while it has active observers. */
class MergedLiveData : LiveData<Any?>() {
    val sources = HashMap<LiveData<*>, Source<*>>()

    override fun onActive() {
        for (source in sources.values) source.plug()
    }

    override fun onInactive() {
        for (source in sources.values) source.unplug()
    }

    /** Observes [liveData] while plugged and hands each value to [observer]. */
    class Source<T>(val liveData: LiveData<T>, val observer: ResultConsumer<T>) : ResultConsumer<T> {
        fun plug() = liveData.observeForever(this)

        fun unplug() = liveData.removeObserver(this)

        override fun accept(value: T) = observer.accept(value)
    }
}

class MergeSourceFactory(val caseIndex: Int, val merged: MergedLiveData) : ResultConsumer<Any?> {
    override fun accept(value: Any?) {
        when (caseIndex) {
            0 -> merged.value = value
        }
    }
}

/** Hands each value of a source to [factory]. */
class MergeSourceObserver(val factory: MergeSourceFactory) : ResultConsumer<Any?> {
    override fun accept(value: Any?) = factory.accept(value)
}
