package com.elberex.downloadable.download

import com.elberex.downloadable.Downloadable
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads one item's file over OkHttp to the path its naming rule gives. The bytes go to a
 * ".part" file that is renamed when complete, so a file at the path is always a whole one.
 */
class FileDownloader(
    private val okHttpClient: OkHttpClient,
    private val namingRule: NamingRule,
    private val lifecycle: DownloadLifecycleController
) {

    fun getFilePath(downloadable: Downloadable): String = namingRule.getFilenameFromDownloadable(downloadable)

    /**
     * Emits the progress in percent (0 to 100) and completes when the file is on disk; a file
     * already there and actual completes at once with 100.
     */
    fun downloadOne(downloadable: Downloadable): Observable<Int> = Observable.create { emitter ->
        val file = File(getFilePath(downloadable))
        if (isOnDisk(downloadable, file)) {
            emitter.onNext(100)
            emitter.onComplete()
            return@create
        }
        val url = downloadable.url
        if (url.isNullOrEmpty()) {
            emitter.tryOnError(IOException("No url to download"))
            return@create
        }
        val call = okHttpClient.newCall(Request.Builder().url(url).build())
        emitter.setCancellable { call.cancel() }
        try {
            call.execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    throw IOException("Download failed: HTTP ${response.code} for $url")
                }
                val total = body.contentLength().takeIf { it > 0 } ?: downloadable.size
                file.parentFile?.mkdirs()
                val part = File(file.path + ".part")
                var done = 0L
                var lastProgress = -1
                emitter.onNext(0)
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            if (total > 0) {
                                val progress = (done * 100 / total).toInt().coerceIn(0, 100)
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    emitter.onNext(progress)
                                }
                            }
                        }
                    }
                }
                file.delete()
                if (!part.renameTo(file)) {
                    part.delete()
                    throw IOException("Could not move the download to ${file.path}")
                }
                if (lastProgress != 100) emitter.onNext(100)
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            File(file.path + ".part").delete()
            emitter.tryOnError(e)
        }
    }

    /**
     * Downloads the item and its inner parts that have a url, blocking; true when all are on disk.
     */
    fun download(downloadable: Downloadable): Boolean {
        val parts = DownloadableUtils.collectDownloadables(downloadable)
        return parts.filter { !it.url.isNullOrEmpty() }.all { part ->
            try {
                downloadOne(part).ignoreElements().blockingAwait()
                isOnDisk(part, File(getFilePath(part)))
            } catch (e: Throwable) {
                e.printStackTrace()
                false
            }
        }
    }

    /** A known size (above zero) must match the file's length; an unknown one takes any file. */
    private fun isOnDisk(downloadable: Downloadable, file: File): Boolean =
        file.exists() && (downloadable.size <= 0 || file.length() == downloadable.size) &&
            lifecycle.isActual(downloadable, file)
}
