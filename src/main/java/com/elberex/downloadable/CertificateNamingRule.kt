package com.elberex.downloadable

import android.content.Context
import com.elberex.downloadable.download.DownloadableFileNames
import com.elberex.downloadable.download.NamingRule
import java.io.File

/**
 * Certificates are kept apart from other downloads, in "certificates" under the app's files
 * directory.
 */
class CertificateNamingRule(private val context: Context) : NamingRule {

    override fun getFilenameFromDownloadable(downloadable: Downloadable): String {
        val dir = File(context.filesDir, DIRECTORY)
        dir.mkdirs()
        return File(dir, DownloadableFileNames.fileName(downloadable)).path
    }

    companion object {
        const val DIRECTORY = "certificates"
    }
}
