package com.elberex.core.services.repository

/**
 * Converts a whole data set to another form (e.g. a module's stored data to list rows).
 */
interface Converter<F, T> {
    fun convert(data: F): T
}
