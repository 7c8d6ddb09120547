package com.elberex.core.screens.blocking_message

import android.content.Context
import javax.inject.Inject

/**
 * Remembers, across launches, whether the server said at login that the user has blocking
 * messages to read before going on.
 */
class BlockingMessageDataStorage @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun setBlockingMessageFlag(hasBlockingMessage: Boolean) {
        preferences.edit().putBoolean(KEY_HAS_BLOCKING_MESSAGE, hasBlockingMessage).apply()
    }

    fun hasBlockingMessage(): Boolean = preferences.getBoolean(KEY_HAS_BLOCKING_MESSAGE, false)

    companion object {
        private const val PREFERENCES = "blocking_message"
        private const val KEY_HAS_BLOCKING_MESSAGE = "has_blocking_message"
    }
}
