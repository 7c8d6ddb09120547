package com.elberex.downloadable

import android.content.Context
import com.elberex.downloadable.download.DownloadableFileNames
import com.elberex.downloadable.download.NamingRule
import java.io.File

/**
 * Keeps downloads right in the app's files directory under the url's last segment (where the PDF
 * viewer and the images look for a local copy), so a file can be removed with
 * Context.deleteFile(name).
 */
class AndroidSimpleFilesDirNamingRule(private val context: Context) : NamingRule {

    override fun getFilenameFromDownloadable(downloadable: Downloadable): String =
        File(context.filesDir, downloadable.url.orEmpty().substringAfterLast('/').ifEmpty { DownloadableFileNames.fileName(downloadable) }).path
}
