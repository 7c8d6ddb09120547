package com.elberex.core.services

import com.elberex.downloadable.Downloadable

/**
 * Downloadable content offered in several qualities (e.g. a video in "sd" and "hd") of a module:
 * [quality] is the one this item downloads, and [getForQuality] gives the item of another one.
 */
interface QualityDownloadable : Downloadable {
    val moduleId: Int
    val quality: String
    val qualities: List<String>
    fun getForQuality(quality: String): Downloadable
}
