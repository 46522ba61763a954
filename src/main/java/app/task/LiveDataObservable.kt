package app.task

import androidx.lifecycle.LiveData
import core.LiveDataValue

/** Publishes [LiveDataValue]s through [liveData]. */
class LiveDataObservable {
    val liveData = LiveData<LiveDataValue>()
}
