package threading

import android.os.Looper

object ThreadGuard {
    /** Throws IllegalStateException unless called on the main looper's thread. */
    fun checkMainThread() {
        check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
    }
}
