package app.task

import androidx.lifecycle.E_2
import core.LiveDataValue

/** Publishes [LiveDataValue]s through [liveData]. */
class LiveDataObservable {
    val liveData = E_2<LiveDataValue>()
}
