package com.elberex.core.services.repository

/**
 * Maps one item to another form.
 */
interface Mapper<F, T> {
    fun map(from: F): T
}
