package com.elberex.downloadable

/**
 * Keeps the queue entries between launches. Adding an entry with the key of a stored one replaces it.
 */
interface DownloadQueueStorage {
    fun getAll(): List<QueueDownloadable>
    fun add(item: QueueDownloadable)
    fun addList(items: List<QueueDownloadable>)
    fun remove(key: Key)
}
