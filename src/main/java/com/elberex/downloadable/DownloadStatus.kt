/*
 * Status the queue reports per item; delete stops only a DOWNLOADING item first.
 */
package com.elberex.downloadable

enum class DownloadStatus {
    NONE,
    IN_QUEUE,
    DOWNLOADING,
    PAUSED,
    DOWNLOADED
}
