package io.jaldafen.android.lib.utils.loging

/**
 * The chat library's error log, written to logcat under the caller's tag.
 */
object ErrorLogger {
    fun d(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        android.util.Log.i(tag, message)
    }

    fun e(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }

    fun e(tag: String, error: Throwable) {
        android.util.Log.e(tag, error.toString(), error)
    }
}
