package com.elberex.downloadable

import android.content.Context
import com.elberex.downloadable.download.DownloadableFileNames
import com.elberex.downloadable.download.NamingRule
import java.io.File

/**
 * Paths in the app's cache directory: under the given name when there is one, else under the
 * name made from the item's url.
 */
class AndroidCacheFilesDirNamingRule(
    private val context: Context,
    private val name: String? = null
) : NamingRule {

    override fun getFilenameFromDownloadable(downloadable: Downloadable): String =
        File(context.cacheDir, name?.takeIf { it.isNotEmpty() } ?: DownloadableFileNames.fileName(downloadable)).path
}
