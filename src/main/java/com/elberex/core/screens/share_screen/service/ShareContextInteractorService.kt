/*
 * Carries out share actions on the device for a file already downloaded locally, which
 * FileDownloadStateProvider looks up by url. Saving copies it into a per-app folder under the
 * public Downloads directory and reports the outcome through a callback. Printing passes it to the
 * print manager through PdfAdapter. Email copies it to a file named from the title and opens a
 * chooser for a mailto intent.
 */
package com.elberex.core.screens.share_screen.service

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.R_2
import com.elberex.core.annotations.ActivityContext
import com.elberex.core.app.BaseApp
import com.elberex.core.di.ShareHelperProvider
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.core.screens.share_screen.utils.Transliterate
import com.elberex.core.screens.share_screen.utils.copy
import com.elberex.core.screens.share_screen.utils.pdf.PdfAdapter
import com.elberex.core.string
import com.elberex.downloadable.AndroidCacheFilesDirNamingRule
import com.elberex.downloadable.SimpleUrlDownloadable
import com.elberex.screens.android.module.interactor.ContextInteractorService

import java.io.File

import javax.inject.Inject

class ShareContextInteractorService @Inject constructor(
    context: Context, private val shareHelper: ShareHelperProvider
) : ContextInteractorService(context), ShareContextInteractorServiceInterface {

    /**
     * Fetched from the application's assembly when the service is built, not injected through the
     * constructor.
     */
    private val fileStateProvider: FileDownloadStateProvider =
        BaseApp.getApplication().assembly.getInstance(FileDownloadStateProvider::class.java)

    override fun saveToDirectory(pdf: String, title: String?, callback: (Boolean) -> Unit) {
        saveFile(pdf, title, callback)
    }

    /**
     * The print job is named by the title, or by the url when the title is null.
     */
    override fun printPdf(url: String, title: String?) {
        shareHelper.printManager.print(
            title ?: url,
            PdfAdapter(fileStateProvider.getLocalFile(url), title), null
        )
    }

    override fun sendEmail(url: String, title: String?) {
        val downloadable = SimpleUrlDownloadable(url)
        // The extension comes from the local file and the base name from the naming rule over a
        // transliterated title, so the copy keeps the file type.
        val file = File(fileStateProvider.getLocalFile(ApiFile(url, 0L)))
        val fileName = AndroidCacheFilesDirNamingRule(context, Transliterate.transliterate(title))
            .getFilenameFromDownloadable(downloadable) + "." + file.extension
        file.path.copy(fileName)
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            val uri = Uri.fromFile(File(fileName))
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        // The chooser is started from the context registered under ActivityContext, not from this
        // service's own context.
        BaseApp.getApplication().assembly.getNamedInstance(
            Context::class.java, ActivityContext::class.java
        ).startActivity(
            Intent.createChooser(
                emailIntent, null
            )
        )
    }

    /**
     * Calls the callback with false when no local file exists or any step throws, and with true
     * only once the media scanner reports back.
     */
    private fun saveFile(url: String, name: String?, callback: (Boolean) -> Unit) {
        val file = File(fileStateProvider.getLocalFile(url))
        if (file.exists()) {
            try {
                val appName = context.string(R_2.string.app_name)
                // Uses the transliterated title, or the ApiFile fileName of the url when the title
                // is null or empty; for a title transliterated to report and a local file a.pdf,
                // the target is Downloads, then the app_name string, then report.pdf.
                val fileName = Transliterate.transliterate(
                    if (name.isNullOrEmpty()) {
                        ApiFile(url, 0L).fileName
                    } else {
                        name
                    }
                )
                val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + File.separator + appName + File.separator + fileName + "." + file.extension
                val pathList = arrayOf(path)
                val folderSource = File(path)
                // This creates the parent directories of the file path, before the copy writes
                // there.
                folderSource.parentFile?.mkdirs()
                file.path.copy(path)
                // Make the saved file visible to other apps
                MediaScannerConnection.scanFile(context, pathList, null) { _, _ ->
                    callback.invoke(true)
                }
            } catch (e: Exception) {
                // Any failure in naming, copying or starting the scan ends here with false.
                callback.invoke(false)
                e.printStackTrace()
            }
        } else {
            callback.invoke(false)
        }
    }
}
