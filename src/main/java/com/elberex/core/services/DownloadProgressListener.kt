package com.elberex.core.services

import com.elberex.downloadable.Downloadable

/**
 * Told how the downloads of the download service go (on the main thread).
 */
interface DownloadProgressListener {
    fun onQueued(downloadable: Downloadable)
    fun onStart(downloadable: Downloadable)
    fun onProgress(downloadable: Downloadable, progress: Int)
    fun onStop(downloadable: Downloadable)
    fun onComplete(downloadable: Downloadable)
    fun onRemove(downloadable: Downloadable)
    fun onError(downloadable: Downloadable, throwable: Throwable)
}
