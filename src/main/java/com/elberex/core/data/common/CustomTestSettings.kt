/*
 * Keeps test settings as a serializable map of string keys to loosely typed values. getBoolean,
 * getString and getInt read a value back and convert it from whatever type it was stored as, and
 * merge combines two settings maps into a new one.
 */
package com.elberex.core.data.common

import com.elberex.core.toBoolean
import java.io.Serializable

class CustomTestSettings() :
    HashMap<String, Any?>(),
    Serializable {

    constructor(settings: Map<String, Any?>?) : this() {
        settings?.let { putAll(it) }
    }

    constructor(settings: CustomTestSettings) : this() {
        putAll(settings)
    }

    /**
     * Returns this same instance when the argument is null or empty. Otherwise it returns a new
     * map in which the argument's entries win, e.g. {a=1} merged with {a=2, b=3} gives {a=2, b=3}.
     */
    fun merge(settings: HashMap<String, Any?>?): CustomTestSettings {
        return if (settings.isNullOrEmpty()) {
            this
        } else {
            CustomTestSettings(plus(settings))
        }
    }

    fun getBoolean(key: String): Boolean = when (val value = get(key)) {
        is Int -> {
            value.toBoolean()
        }
        is Double -> {
            value.toBoolean()
        }
        is String -> {
            // A string is true either through the imported toBoolean or when it is exactly "1".
            // Missing keys and any other type give false.
            value.toBoolean() || value == "1"
        }
        is Boolean -> {
            value
        }
        else -> false
    }

    fun getString(key: String): String = get(key)?.toString().orEmpty()

    fun getInt(key: String): Int = when (val value = get(key)) {
        is Int -> {
            value
        }
        is Double -> {
            value.toInt()
        }
        is String -> {
            // Text that is not a number, such as "abc", throws NumberFormatException. Missing keys
            // and other types give 0.
            value.toInt()
        }
        else -> 0
    }

    companion object {
        private const val serialVersionUID = -2676036654964433841L

        const val ALLOW_PDF_SHARING = "allow_pdf_sharing"
        const val SETTING_SHOW_ANSWERS_NONE = 1
        const val SETTING_SHOW_ANSWERS_ALL = 2
        const val SETTING_SHOW_ANSWERS_ONLY_FAILS = 3
    }
}
