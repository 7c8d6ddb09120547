/*
 * Stores boolean flags under keys the caller chooses, in a private preferences file. A key never
 * set reads as the given default, false unless one is passed, and deleteSettings removes every
 * key.
 */
package com.elberex.core.services.auth

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user's own settings of the app (flags by name).
 */
@Singleton
class UserSettingsStorage @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("user_settings_storage", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean = false): Boolean = preferences.getBoolean(key, default)

    fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun deleteSettings() {
        preferences.edit().clear().apply()
    }
}
