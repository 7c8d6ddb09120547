package com.elberex.core.services

/**
 * Collects the names of downloaded files that are due to be deleted from disk.
 */
interface DeleteCollector {
    fun collect(): List<String>
}
