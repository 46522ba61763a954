package util

object Preconditions {
    /** Throws IllegalStateException with [message] when [condition] is false. */
    fun checkState(condition: Boolean, message: String) {
        check(condition) { message }
    }
}
