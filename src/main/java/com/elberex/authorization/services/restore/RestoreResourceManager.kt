package com.elberex.authorization.services.restore

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Survives screen changes of the code entry (recovery and confirmation): until when a new code
 * can't be asked for and until when the code holds, per type (e-mail, phone), in Unix seconds,
 * and what the user typed.
 */
@Singleton
class RestoreResourceManager @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences("restore_resource_manager", Context.MODE_PRIVATE)

    fun saveEndTime(type: String, time: Long) {
        preferences.edit().putLong(KEY_END + type, time).apply()
    }

    fun getEndTime(type: String): Long = preferences.getLong(KEY_END + type, 0L)

    fun saveExpireTime(type: String, time: Int) {
        preferences.edit().putInt(KEY_EXPIRE + type, time).apply()
    }

    fun getExpireTime(type: String): Int = preferences.getInt(KEY_EXPIRE + type, 0)

    fun saveStoredInput(input: String) {
        preferences.edit().putString(KEY_INPUT, input).apply()
    }

    fun getStoredInput(): String = preferences.getString(KEY_INPUT, null).orEmpty()

    private companion object {
        const val KEY_END = "end_time_"
        const val KEY_EXPIRE = "expire_time_"
        const val KEY_INPUT = "stored_input"
    }
}
