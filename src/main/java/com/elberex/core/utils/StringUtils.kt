package com.elberex.core.utils

/**
 * String helpers for Java-style callers.
 */
object StringUtils {
    fun isEmpty(value: CharSequence?): Boolean = value.isNullOrEmpty()
}
