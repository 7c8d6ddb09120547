/*
 * Downloads chat attachments and reports whether one is already on disk and whether external
 * storage has room for it. loadFile turns FileDownloader's progress stream into a Single that
 * emits the target path once the download completes. That path comes from the downloader's naming
 * rule. isFileDownloaded and getFileDownloadedPath build their own path: the public Downloads
 * folder, then a subfolder named after the app label, then the last segment of the URL.
 */
package com.elberex.message_chat.service

import android.content.Context
import android.os.Environment
import android.os.StatFs
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.SimpleUrlDownloadable
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.DownloadsDirectoryNamingRule
import com.elberex.downloadable.download.FileDownloader
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import com.elberex.screens.android.module.interactor.ContextInteractorService
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import java.io.File
import javax.inject.Inject

class MessagesInteractorContextSevice @Inject constructor(
        context: Context,
        okHttpClient: OkHttpClient,
        val provider: NetworkStateProvider
) : ContextInteractorService(context) {

    /**
     * The same rule instance is handed to fileDownloader, so getFilePath and downloadOne in
     * loadFile resolve against one naming scheme.
     */
    private val downloadsDirectoryNamingRule: DownloadsDirectoryNamingRule = DownloadsDirectoryNamingRule(context)

    private val fileDownloader = FileDownloader(
            okHttpClient = okHttpClient,
            namingRule = this.downloadsDirectoryNamingRule,
            lifecycle = DownloadLifecycleController.AlwaysActual()
    )

    fun loadFile(file: UploadedFile): Single<String> {
        // The emitter gets no dispose hook, so disposing this Single does not cancel the download.
        return Single.create { emitter ->
            val downloadable = SimpleUrlDownloadable(file.url)
            // The path is worked out before the download starts and is emitted unchanged when it
            // completes.
            val filePath = fileDownloader.getFilePath(downloadable)
            // Progress is ignored; errors are passed on and the path is emitted once the download completes
            fileDownloader
                    .downloadOne(downloadable)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { progress -> },
                            { error -> emitter.tryOnError(error) }, { emitter.onSuccess(filePath) }
                    )
        }
    }

    fun isFileDownloaded(file: UploadedFile): Boolean {
        val systemFile = File(getFileDownloadedPath(file))
        return systemFile.exists()
    }

    fun getFileDownloadedPath(file: UploadedFile): String = getDownloadedFileDirectory() + getFileNameWithType(file)

    private fun getFileNameWithType(file: UploadedFile): String {
        return file.url.substring(file.url.lastIndexOf(File.separatorChar) + 1, file.url.length)
    }

    private fun getDownloadedFileDirectory(): String {
        // The subfolder name is the app's label string resource.
        val rootPath = context.getString(context.applicationInfo.labelRes)

        val downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + rootPath + File.separator

        // Runs on every call, so even a plain existence check creates the folder; the result of
        // mkdirs is ignored.
        File(downloadPath).mkdirs()

        return downloadPath
    }

    /**
     * Measures the external storage volume that holds the Downloads folder files are saved to.
     */
    fun hasFreeSpace(size: Long): Boolean {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        // Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000.
        val availableSize = stat.blockSizeLong * stat.availableBlocksLong
        // The comparison is strict, so a size exactly equal to the free space returns false.
        if (availableSize > size) return true

        return false
    }

}
