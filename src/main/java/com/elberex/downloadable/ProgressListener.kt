/*
 * Callbacks a FileStorageHandler makes about one item's download; every item argument is nullable,
 * so implementations must check it before use.
 */
package com.elberex.downloadable

interface ProgressListener {
    fun onStart(downloadable: Downloadable?)
    fun onStop(downloadable: Downloadable?)
    fun onQueued(downloadable: Downloadable?)
    fun onComplete(downloadable: Downloadable?)
    fun onProgress(downloadable: Downloadable?, progress: Int)
    fun onError(downloadable: Downloadable?, throwable: Throwable?)
    fun onRemove(downloadable: Downloadable?)
}
