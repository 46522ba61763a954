package player

/** Listeners of a player, each given every event's flag and object in the order they were added. */
class ListenerSet {
    private val listeners = ArrayList<(Int, Any?) -> Unit>()

    fun add(listener: (eventFlag: Int, event: Any?) -> Unit) {
        listeners.add(listener)
    }

    fun sendEvent(eventFlag: Int, event: Any?) {
        for (listener in listeners) listener(eventFlag, event)
    }
}
