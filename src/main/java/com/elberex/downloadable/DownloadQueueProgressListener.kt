package com.elberex.downloadable

/**
 * The queue's own listener on the file handler: a finished item leaves the queue and the next one
 * starts; a failed item is paused.
 */
class DownloadQueueProgressListener(private val downloadQueue: DownloadQueue) : ProgressListener {

    override fun onStart(downloadable: Downloadable?) {}

    override fun onStop(downloadable: Downloadable?) {}

    override fun onQueued(downloadable: Downloadable?) {}

    override fun onComplete(downloadable: Downloadable?) {
        downloadable ?: return
        downloadQueue.itemCompleted(downloadable)
    }

    override fun onProgress(downloadable: Downloadable?, progress: Int) {}

    override fun onError(downloadable: Downloadable?, throwable: Throwable?) {
        downloadable ?: return
        downloadQueue.itemError(downloadable, throwable ?: IllegalStateException("download failed"))
    }

    override fun onRemove(downloadable: Downloadable?) {}
}
