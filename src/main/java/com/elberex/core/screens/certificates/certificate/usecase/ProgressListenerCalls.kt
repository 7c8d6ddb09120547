package com.elberex.core.screens.certificates.certificate.usecase

import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener

/**
 * The calls [DownloadUseCase] makes on its listener as a download starts, moves, fails and ends.
 */
internal fun sendStarted(listener: ProgressListener, downloadable: Downloadable) {
    listener.onStart(downloadable)
}

internal fun sendError(listener: ProgressListener, downloadable: Downloadable, error: Throwable) {
    listener.onError(downloadable, error)
}

internal fun sendFinished(listener: ProgressListener, downloadable: Downloadable) {
    listener.onComplete(downloadable)
}

/**
 * The downloader reports percent (0 to 100), which goes to the listener as it is.
 */
internal fun sendProgress(
    listener: ProgressListener,
    downloadable: Downloadable,
    args: DownloadUseCase.Arguments,
    progress: Int
) {
    listener.onProgress(downloadable, progress)
}
