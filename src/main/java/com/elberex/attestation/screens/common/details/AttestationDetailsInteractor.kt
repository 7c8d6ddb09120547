/*
 * Base interactor for details screens that gathers app-wide services: favorites, the download
 * manager, network state and the video conference. Each service is fetched lazily from the
 * application assembly on first use, so subclasses need no constructor dependencies. The
 * conference provider is fetched again on every read. The download methods forward to
 * DownloadManager, naming the material by its id and type.
 */
package com.elberex.attestation.screens.common.details

import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.ProgressListener
import com.elberex.screens.types.base.interactor.Interactor

/**
 * What the details screens of a test, a survey and a competency test share: favorites, the
 * download of the pictures for offline use, the network and a running video conference.
 */
abstract class AttestationDetailsInteractor : Interactor() {

    /**
     * This is a getter, not a stored value, so each use asks the current application for its
     * assembly.
     */
    private val assembly get() = BaseApp.getApplication().assembly

    private val favoritesService: FavoritesService by lazy { assembly.getInstance(FavoritesService::class.java) }

    private val downloadManager: DownloadManager by lazy { assembly.getInstance(DownloadManager::class.java) }

    private val networkStateProvider: NetworkStateProvider by lazy { assembly.getInstance(NetworkStateProvider::class.java) }

    /**
     * Read fresh on each access; DownloadButtonState checks it before every start of a download.
     */
    val isOnline: Boolean get() = networkStateProvider.isConnected

    val isVideoConferenceRunning: Boolean
        get() = assembly.getInstance(VideoConferenceProvider::class.java).videoConference.isConferenceRunning

    fun isFavorite(id: Int, type: String): Boolean = favoritesService.isFavorite(id, type)

    /**
     * Builds a favorite record keyed by EntityKey(type, id), with the flag and name, and hands it
     * to the favorites service.
     */
    fun setFavorite(id: Int, type: String, name: String, isFavorite: Boolean) {
        favoritesService.updateFavorite(FavoriteOfflineBean().apply {
            this.id = EntityKey(type, id)
            this.isFavorite = isFavorite
            this.name = name
        })
    }

    fun getDownloadStatus(downloadable: Downloadable?): String = downloadManager.getStatus(downloadable)

    fun getDownloadProgress(downloadable: Downloadable): Int = downloadManager.getActualProgress(downloadable)

    fun download(downloadable: Downloadable) = downloadManager.download(downloadable)

    /**
     * Pause names the download only by id and type, while remove also passes the object itself.
     */
    fun pauseDownload(downloadable: Downloadable) = downloadManager.pause(downloadable.id, downloadable.type)

    fun removeDownload(downloadable: Downloadable) =
        downloadManager.remove(downloadable.id, downloadable.type, downloadable)

    fun registerDownloadListener(listener: ProgressListener) = downloadManager.registerProgressListener(listener)

    fun unregisterDownloadListener(listener: ProgressListener) = downloadManager.unregisterProgressListener(listener)

    /**
     * Status strings that DownloadButtonState compares getDownloadStatus results against, next to
     * DownloadManager's own STATUS_ constants.
     */
    companion object {
        const val STATUS_DOWNLOADING = "downloading"
        const val STATUS_PAUSED = "paused"
        const val STATUS_IN_QUEUE = "in_queue"
        const val STATUS_NEED_UPDATE = "need_update"
    }
}
