/*
 * Opens a WebView download in another app through a chooser. Local files, and URLs on the asset
 * loader host, are resolved to a file under the app's filesDir and shared by content URI with read
 * and write grants. Any other URL is passed as it is for viewing.
 */
package com.elberex.core.screens.presentation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.elberex.core.R_2
import com.elberex.core.utils.FileUtils

import java.io.File
import java.net.URLDecoder

class PresentationInnerContentLauncher(val context: Context) : DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long
    ) {
        // A null URL is ignored.
        url ?: return
        val intent = Intent(Intent.ACTION_VIEW)
        val decodedUrl = URLDecoder.decode(url, "UTF-8")
        // The local check uses the raw URL, while the file path is taken from the URL-decoded
        // form.
        if (FileUtils.isLocal(url) || url.contains("appassets.androidplatform.net")) {
            val file = File(decodedUrl)
            val fileUrl = context.filesDir.toURI().path
            val parsedUrl = Uri.parse(decodedUrl).toString()
            // Keeps the text from the filesDir path onward. A decoded URL that does not contain
            // that path is rejected and nothing is opened.
            val pathStart = parsedUrl.indexOf(fileUrl)
            if (pathStart < 0) return
            val relativePath = parsedUrl.substring(pathStart)
            // canonicalFile resolves ".." segments and links, so a path that leaves filesDir fails
            // the next check and nothing is opened.
            val fileContent = File(relativePath).canonicalFile
            if (!isInsideDirectory(fileContent, context.filesDir)) return
            // The MIME type comes from the extension of the decoded URL. From Android N onward a
            // FileProvider content URI replaces the file URI.
            intent.setDataAndType(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.provider",
                    fileContent
                ) else Uri.fromFile(
                    fileContent
                ),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            intent.data = Uri.parse(url)
        }
        val chooser =
            Intent.createChooser(intent, context.getText(R_2.string.profile_select_source_hint_text))
        ContextCompat.startActivity(context, chooser, null)
    }

    private fun isInsideDirectory(file: File, directory: File): Boolean {
        val basePath = directory.canonicalPath
        // The separator is appended so that a sibling folder such as files2 does not match files,
        // and filesDir itself is not accepted.
        return file.canonicalPath.startsWith(basePath + File.separator)
    }
}
