/*
 * Resolves an ApiFile to a local file path, reusing an existing copy when it passes a size test
 * and otherwise downloading it through FileDownloader and validating the result. FileDownloader is
 * built once per instance from the app assembly's OkHttpClient and Context, and its getFilePath
 * decides where the file lives. Download progress arrives as an Rx stream that execute consumes
 * synchronously. Listener callbacks are posted to a main-thread coroutine scope, so they reach the
 * listener asynchronously. Any failure deletes the file and propagates to the caller.
 */
package com.elberex.core.screens.certificates.certificate.usecase

import android.content.Context
import com.elberex.common_utils.usecase.UseCase
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.CertificateNamingRule
import com.elberex.downloadable.ProgressListener
import com.elberex.downloadable.download.DownloadLifecycleController
import com.elberex.downloadable.download.FileDownloader
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

class DownloadUseCase(
    val networkStateProvider: NetworkStateProvider
) : UseCase<DownloadUseCase.Arguments, String>() {

    /**
     * Listener callbacks are launched here so they run on the main dispatcher, not on the thread
     * blocked in execute.
     */
    private val mainScope = MainScope()

    private val fileDownloadHandler: FileDownloader = FileDownloader(
        BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java),
        CertificateNamingRule(BaseApp.getApplication().assembly.getInstance(Context::class.java)),
        DownloadLifecycleController.AlwaysActual()
    )

    override suspend fun execute(args: Arguments): String {
        val downloadable = ApiFileDownloadable(args.file)
        val filePath: String? = fileDownloadHandler.getFilePath(downloadable)
        val file = File(filePath!!)
        // The copy is reused with no network call when it matches the size or override is false;
        // e.g. size 2048 with a 1000-byte file re-downloads when override is true, but returns the
        // 1000-byte file when it is false.
        return if (file.exists() && (file.length() == args.file.size || !args.override)) {
            filePath
        } else {
            // Checked only after the reuse test, so acceptable local copies still resolve while
            // offline.
            if (!networkStateProvider.isConnected()) {
                throw IllegalStateException("Connection error")
            }
            // Removes the copy that failed the reuse test before downloading again.
            file.delete()
            try {
                // throttleFirst passes the first progress value in each 200 ms window and drops
                // the rest; blockingForEach holds this thread until the stream completes or
                // errors, so the size check below sees the finished file.
                fileDownloadHandler.downloadOne(downloadable)
                    .throttleFirst(200,TimeUnit.MILLISECONDS)
                    .doOnSubscribe {
                        args.listener?.let {
                            mainScope.launch {
                                sendStarted(
                                    it,
                                    downloadable
                                )
                            }
                        }
                    }
                    .doOnError { error ->
                        args.listener?.let { listener ->
                            mainScope.launch {
                                sendError(
                                    listener,
                                    downloadable,
                                    error
                                )
                            }
                        }
                    }
                    .doOnComplete {
                        args.listener?.let {
                            mainScope.launch {
                                sendFinished(
                                    it,
                                    downloadable
                                )
                            }
                        }
                    }
                    .blockingForEach { progress ->
                        args.listener?.let { listener ->
                            mainScope.launch {
                                sendProgress(
                                    listener,
                                    downloadable,
                                    args,
                                    progress
                                )
                            }
                        }
                    }
            } catch (ex: Throwable) {
                // Download errors remove the partial file and are passed on to the caller.
                ex.printStackTrace()
                file.delete()
                throw ex
            }
            // A requested size of 1 accepts any non-empty file
            if (!(file.length() == args.file.size || file.length() > 0 && args.file.size == 1L)) {
                // With size 2048, a 2047-byte result is deleted and reported as corrupted; with
                // size 1, a 0-byte result fails.
                file.delete()
                throw IllegalStateException("file is corrupted")
            }
            filePath
        }
    }


    /**
     * override false makes any existing file at the path acceptable whatever its length.
     */
    class Arguments(
        val file: ApiFile,
        val listener: ProgressListener?,
        val override: Boolean = true
    )

}
