package com.elberex.core.services

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What must survive a restart of the app for an update: the link of the screen the user was on,
 * to go back to it.
 */
@Singleton
class RestartImportantDataStorage @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("restart_important_data", Context.MODE_PRIVATE)

    /** The link to reopen; "" when none. */
    var currentPositionBeforeUpdate: String?
        get() = preferences.getString(KEY_POSITION, "")
        set(value) {
            preferences.edit().putString(KEY_POSITION, value ?: "").apply()
        }

    private companion object {
        const val KEY_POSITION = "current_position_before_update"
    }
}
