package com.elberex.downloadable

import android.os.Binder
import java.util.Queue

/**
 * What the download service hands its clients: the app's one download queue.
 */
class DownloadServiceBinder(private val downloadQueue: DownloadQueue) : Binder() {

    /** The items in the queue, in the order they download. */
    val queue: Queue<Downloadable>
        get() = downloadQueue.getQueue()

    /**
     * Stops the download in progress. Nothing is marked paused by the user, so the queue goes on
     * with its items at the next download.
     */
    fun pause() {
        downloadQueue.getNextItem()?.let { downloadQueue.stop(it.originalDownloadable) }
    }

    /**
     * Takes the item out of the queue and deletes its files; an item being downloaded is stopped
     * first (its listeners hear onStop) and the queue goes on with the next one.
     */
    fun delete(downloadable: Downloadable) {
        if (downloadQueue.getDownloadStatus(downloadable) == DownloadStatus.DOWNLOADING) downloadQueue.stop(downloadable)
        downloadQueue.delete(downloadable)
    }

    /** The queued item of this id that is of this class, or null. */
    fun getDownloadableFromQueue(id: Int, type: Class<out Downloadable>): Downloadable? =
        downloadQueue.getQueue().firstOrNull { it.id == id && type.isInstance(it) }

    fun addProgressListener(listener: ProgressListener) {
        downloadQueue.addProgressListener(listener)
    }
}
