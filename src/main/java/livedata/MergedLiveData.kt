package livedata

import androidx.lifecycle.D_2
import androidx.lifecycle.E_2
import util.ResultConsumer

/** A live data whose sources are observed while it has active observers. */
class MergedLiveData : E_2<Any?>() {
    val sources = HashMap<E_2<*>, D_2<*>>()

    override fun onActive() {
        for (source in sources.values) source.plug()
    }

    override fun onInactive() {
        for (source in sources.values) source.unplug()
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
