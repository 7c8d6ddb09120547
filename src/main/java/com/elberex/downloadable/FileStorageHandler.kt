package com.elberex.downloadable

/**
 * Downloads one item at a time to disk and reports to the listeners it was given.
 */
interface FileStorageHandler {
    fun setListeners(listeners: List<ProgressListener>)
    fun download(downloadable: Downloadable)
    fun pause()
    fun isPaused(): Boolean
    fun isCurrentlyDownloading(downloadable: Downloadable): Boolean
    /** Drops the item from the handler; what is already on disk stays. */
    fun remove(downloadable: Downloadable)
    /** Deletes the item's files from disk. */
    fun delete(downloadable: Downloadable)
    fun isDownloaded(downloadable: Downloadable): Boolean
    /** Bytes of the item on disk so far. */
    fun getActualSize(downloadable: Downloadable): Long
}
