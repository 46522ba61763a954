package util

/** Consumer and observer type of the project: receives each result or value. */
fun interface ResultConsumer<in T> {
    fun accept(value: T)
}
