package com.elberex.downloadable.download

import com.elberex.downloadable.Downloadable

object DownloadableUtils {
    /**
     * The item and all its inner parts, at any depth, the item first (each part once when the same
     * object appears twice).
     */
    fun collectDownloadables(downloadable: Downloadable): List<Downloadable> {
        val result = LinkedHashSet<Downloadable>()
        fun collect(item: Downloadable) {
            if (result.add(item)) item.innerContent.forEach(::collect)
        }
        collect(downloadable)
        return result.toList()
    }
}
