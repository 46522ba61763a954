/*
 * Wraps a block of work that run executes on the caller's thread.
 */
package app.task

class QueuedTask(private val work: () -> Unit) {
    fun run() = work()
}
