package com.elberex.core.services

import com.elberex.downloadable.Downloadable

/**
 * Downloadable content offered in several qualities (e.g. a video in "sd" and "hd") of a module:
 * [quality] is the one this item downloads, and [getForQuality] gives the item of another one;
 * [getQualityContent] is the file of one quality.
 */
interface QualityDownloadable : Downloadable {
    val moduleId: Int
    var quality: String
    val qualities: List<String>
    fun getForQuality(quality: String): Downloadable

    /** The file of one quality, or null when the item is not offered in it. */
    fun getQualityContent(quality: String): Downloadable?

    /** Bytes a download in this quality takes (0 when it is not offered). */
    fun getSize(quality: String): Long = getQualityContent(quality)?.size ?: 0L
}
