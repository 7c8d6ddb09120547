package com.elberex.learningprograms

import com.elberex.core.services.DownloadManager
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.Downloadable
import javax.inject.Inject

/**
 * What the program mappers need from the device: the network state and the state of a program's
 * offline copy.
 */
class LearnProgramContextInteractorService @Inject constructor(
    private val downloadManager: DownloadManager,
    private val networkStateProvider: NetworkStateProvider
) {

    fun isOnline(): Boolean = networkStateProvider.isConnected

    /**
     * The first quality of the item that is downloaded, downloading or paused; the item's own
     * quality when none is.
     */
    fun getDownloadedQuality(downloadable: QualityDownloadable): String {
        downloadable.qualities.forEach { quality ->
            when (downloadManager.getStatus(downloadable.getForQuality(quality))) {
                DownloadManager.STATUS_DOWNLOADED, "downloading", "paused" -> return quality
            }
        }
        return downloadable.quality
    }

    fun isLoaded(downloadable: Downloadable): Boolean =
        downloadManager.getStatus(downloadable) == DownloadManager.STATUS_DOWNLOADED
}
