package com.elberex.downloadable.download

import com.elberex.downloadable.Downloadable

/**
 * Where a downloaded item lives on disk: the full path of its file, the same for the same url.
 */
interface NamingRule {
    fun getFilenameFromDownloadable(downloadable: Downloadable): String
}
