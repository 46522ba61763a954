/*
 * Thin wrapper that logs warnings through Android's Log.
 */
package logging

import android.util.Log

object Logger {
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
