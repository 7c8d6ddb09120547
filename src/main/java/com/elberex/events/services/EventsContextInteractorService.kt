/*
 * Gives the events feature file download, file removal and a network check, all built on the
 * Android context. loadFile streams a download through FileDownloader and emits the stored local
 * path once the download finishes. removeFile deletes from the app's private files directory, and
 * isOnline reads connectivity on each access.
 */
package com.elberex.events.services

import android.content.Context
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.services.NetworkStateManager
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.SimpleUrlDownloadable
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import com.elberex.screens.android.module.interactor.ContextInteractorService
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject
import okhttp3.OkHttpClient

class EventsContextInteractorService @Inject constructor(
    context: Context,
    okHttpClient: OkHttpClient
) : ContextInteractorService(context),
    EventsContextInteractorServiceInterface {


    private val fileDownloader = FileDownloader(
        okHttpClient,
        AndroidSimpleFilesDirNamingRule(context),
        DownloadLifecycleController.AlwaysActual()
    )
    private val networkStateManager = NetworkStateManager(context)

    override fun loadFile(apiFile: ApiFile): Single<String> {
        val downloadable = SimpleUrlDownloadable(apiFile.url, apiFile.size)

        // collect ignores every progress emission; it only waits for completion and then emits the
        // path, with the work running on the io scheduler.
        return fileDownloader.downloadOne(downloadable)
            .collect(
                { fileDownloader.getFilePath(downloadable) },
                { _, _ -> })
            .subscribeOn(Schedulers.io())
    }

    override fun removeFile(path: String) {
        // For "/a/b/doc.pdf" this yields "doc.pdf"; with no separator, lastIndexOf returns -1, so
        // the whole string is kept. The bare name is needed because deleteFile works only on the
        // app's private files.
        val fileName = path.substring(path.lastIndexOf(File.separator) + 1)
        context.deleteFile(fileName)
    }

    override val isOnline: Boolean
        get() = networkStateManager.isConnected
}
