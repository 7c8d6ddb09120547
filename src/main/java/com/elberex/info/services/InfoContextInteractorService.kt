/*
 * Fetches interactive catalog archives and turns each into a folder of site files. loadFile
 * downloads through a FileDownloader on the IO scheduler, then unpacks the stored archive and
 * emits the folder's path; isDownloaded recomputes the same archive path from url and size and
 * returns the folder only when it holds index.html. Each unpack replaces any earlier folder for
 * that archive.
 */
package com.elberex.info.services

import android.content.Context
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.core.providers.MemoryService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream
import javax.inject.Inject

/**
 * Downloads interactive catalogs (zip archives) into app storage and unpacks each into a folder
 * next to it ("<archive>_site"). The archive stays where the download manager keeps it, so the
 * catalog's row counts it as downloaded.
 */
class InfoContextInteractorService @Inject constructor(
    context: Context,
    okHttpClient: OkHttpClient,
    private val networkStateProvider: NetworkStateProvider,
    private val memoryService: MemoryService
) : InfoContextInteractorServiceInterface {

    private val fileDownloader = FileDownloader(
        okHttpClient,
        AndroidSimpleFilesDirNamingRule(context),
        DownloadLifecycleController.AlwaysActual()
    )

    override fun isOnline(): Boolean = networkStateProvider.isConnected

    override fun loadFile(url: String, size: Long): Single<String> {
        val downloadable = ApiFileDownloadable(ApiFile(url, size))
        // Download events are discarded; only completion matters, after which the archive at the
        // downloader's path is unpacked and the folder path emitted. A download or unpack error
        // fails the Single.
        return fileDownloader.downloadOne(downloadable)
            .ignoreElements()
            .toSingle { unzip(File(fileDownloader.getFilePath(downloadable))).path }
            .subscribeOn(Schedulers.io())
    }

    private fun siteFolder(archive: File) = File(archive.path + "_site")

    /** Unpacks the archive (entries leaving the folder are refused). */
    private fun unzip(archive: File): File {
        val folder = siteFolder(archive)
        // Clearing first means files from an earlier unpack never survive into the new one.
        folder.deleteRecursively()
        folder.mkdirs()
        ZipInputStream(archive.inputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(folder, entry.name)
                if (!target.canonicalPath.startsWith(folder.canonicalPath)) throw IOException("bad entry ${entry.name}")
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    // copyTo reads only up to the end of the current entry, so each file gets just
                    // its own bytes.
                    target.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
        // A folder without index.html at its top is reported as a failure, though the unpacked
        // files stay on disk.
        if (!File(folder, "index.html").exists()) throw IOException("no index.html in ${archive.name}")
        return folder
    }

    override fun checkFileBeforeRemove(path: String) {
        val file = File(path)
        // A directory is removed with its contents, a plain file on its own; a path that does not
        // exist is left as is.
        if (file.isDirectory) file.deleteRecursively() else file.delete()
    }

    override fun isDownloaded(url: String, size: Long): String? {
        val archive = File(fileDownloader.getFilePath(ApiFileDownloadable(ApiFile(url, size))))
        // Null when the folder or its index.html is missing, for example after a failed unpack.
        return siteFolder(archive).takeIf { File(it, "index.html").exists() }?.path
    }

    override fun hasFreeSpace(size: Long): Boolean = memoryService.getStorageInfo().first > size
}
