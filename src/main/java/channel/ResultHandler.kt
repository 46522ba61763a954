package channel

/** The result of a plug-in call. */
interface ResultHandler {
    fun success(result: Any?)
}
