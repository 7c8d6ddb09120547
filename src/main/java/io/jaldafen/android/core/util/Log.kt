package io.jaldafen.android.core.util

/**
 * The chat library's debug log, written to logcat under the caller's tag.
 */
object Log {
    fun d(tag: String, message: Any?) {
        android.util.Log.d(tag, message.toString())
    }

    fun e(tag: String, message: Any?) {
        if (message is Throwable) android.util.Log.e(tag, message.toString(), message)
        else android.util.Log.e(tag, message.toString())
    }
}
