package com.elberex.core.data

import com.elberex.downloadable.Downloadable

/**
 * The files of an item that can be downloaded for offline use.
 */
class DownloadableComponent(val downloadable: Downloadable?) : Component {

    /** The same as [downloadable], for callers that call it as a getter. */
    @JvmName("downloadableOf")
    fun getDownloadable(): Downloadable? = downloadable
}
