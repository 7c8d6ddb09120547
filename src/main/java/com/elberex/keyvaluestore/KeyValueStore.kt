/*
 * Wraps one SharedPreferences file to give typed getters and setters by key. Every write opens an
 * editor and calls apply(). The in-memory value changes at once, while the disk write happens in
 * the background.
 */
package com.elberex.keyvaluestore

import android.content.Context
import android.content.SharedPreferences
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

/**
 * Small app settings kept by key in the app's shared preferences.
 */
open class KeyValueStore(private val preferences: SharedPreferences) {

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    constructor(context: Context, name: String) :
        this(context.getSharedPreferences(name, Context.MODE_PRIVATE))

    /**
     * The injected form always uses the file named DEFAULT_NAME.
     */
    @Inject
    constructor(@AppContext context: Context) : this(context, DEFAULT_NAME)

    /**
     * Reading a key that holds a value of another type throws ClassCastException, as
     * SharedPreferences does; the other getters behave the same.
     */
    fun getString(key: String, defaultValue: String? = null): String? =
        preferences.getString(key, defaultValue)

    fun setString(key: String, value: String?) {
        // Passing null for value removes the key.
        preferences.edit().putString(key, value).apply()
    }

    /**
     * An absent key returns defaultValue, which is 0 unless given.
     */
    fun getInt(key: String, defaultValue: Int = 0): Int = preferences.getInt(key, defaultValue)

    fun setInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getLong(key: String, defaultValue: Long = 0L): Long = preferences.getLong(key, defaultValue)

    fun setLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean =
        preferences.getBoolean(key, defaultValue)

    fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * This is true for a key stored with any type.
     */
    fun contains(key: String): Boolean = preferences.contains(key)

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun clear() {
        // Empties this file only, not other preference files.
        preferences.edit().clear().apply()
    }

    companion object {
        /**
         * The file name the injected constructor uses.
         */
        const val DEFAULT_NAME = "key_value_store"
    }
}
