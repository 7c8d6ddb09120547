/*
 * Gets API files onto local storage for viewing and sharing. getFileFromStorageOrDownload runs the
 * shared FileDownloader on the IO scheduler and yields the local file. deleteFile removes a file
 * from the app's private files directory by its last path segment. copyFileToCache copies a file
 * into the directory given by the cache naming rule under a cleaned-up name.
 */
package com.elberex.core.screens.pdf

import android.content.Context

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.core.takeNotEmpty
import com.elberex.core.screens.share_screen.utils.Transliterate
import com.elberex.downloadable.AndroidCacheFilesDirNamingRule
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.android.module.interactor.ContextInteractorService

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File

import javax.inject.Inject

import okhttp3.OkHttpClient

class FileContextInteractor @Inject constructor(
        @AppContext context: Context,
        okHttpClient: OkHttpClient
) : ContextInteractorService(context) {

    /**
     * One downloader is built per interactor and shared by every download call.
     */
    private val fileDownloader: FileDownloader = FileDownloader(
            okHttpClient,
            AndroidSimpleFilesDirNamingRule(context),
            DownloadLifecycleController.AlwaysActual()
    )

    fun getFileFromStorageOrDownload(file: ApiFile): Single<File> {
        val downloadable = ApiFileDownloadable(file)
        return fileDownloader
                .downloadOne(downloadable)
                .collect({ File(fileDownloader.getFilePath(downloadable)) }, { _, _ -> })
                .subscribeOn(Schedulers.io())
    }

    fun deleteFile(file: String) {
        // Only the text after the last slash is kept: "docs/a.pdf" gives "a.pdf", and a string
        // with no slash is used whole because -1 + 1 is 0.
        context.deleteFile(file.substring(file.lastIndexOf("/") + 1))
    }

    fun copyFileToCache(file: File, name: String?): File {
        val path = AndroidCacheFilesDirNamingRule(context).getFilenameFromDownloadable(ApiFileDownloadable(ApiFile(file.parent, -1)))
        // An empty or null name falls back to the source file name. The pattern is applied as a
        // regex character class, removing each listed character.
        val fileName = Transliterate.transliterate(name.takeNotEmpty() ?: file.nameWithoutExtension)
                .replace(Regex("[-+.^:,]"), "")
                .trim()
        val newFile = File(path, "$fileName.${file.extension}")
        // Overwrite is on, so a file that already has the same cleaned name is replaced.
        file.copyTo(newFile, true)
        return newFile
    }
}
