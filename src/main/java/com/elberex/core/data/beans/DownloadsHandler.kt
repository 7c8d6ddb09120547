package com.elberex.core.data.beans

/**
 * Starts the downloads of materials and records them in the downloads list.
 */
interface DownloadsHandler {
    fun handle(items: List<ItemDownload>)
}
