package com.elberex.downloadable.download

import android.content.Context
import android.os.Environment
import com.elberex.downloadable.Downloadable
import java.io.File

/**
 * Files the user downloads to keep (documents of the feed): the public Downloads folder, in a
 * subfolder named as the app, under the url's last segment (where the feed looks for a file it
 * already has).
 */
class DownloadsDirectoryNamingRule(private val context: Context) : NamingRule {

    override fun getFilenameFromDownloadable(downloadable: Downloadable): String {
        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            context.getString(context.applicationInfo.labelRes)
        )
        dir.mkdirs()
        return File(dir, downloadable.url.orEmpty().substringAfterLast(File.separatorChar)).path
    }
}
