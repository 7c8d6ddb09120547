/*
 * Backs the profile's context service with app-wide pieces: network state, the download queue, the
 * event bus, and an OkHttp client for avatar downloads. Most calls delegate directly. `loadFile`
 * is the only one doing its own I/O: it streams a URL into the cache directory and returns the
 * saved path.
 */
package com.elberex.profile.utils

import android.content.Context
import android.util.Base64
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.Downloadable
import com.elberex.screens.android.di.AppContext
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import javax.inject.Inject

/**
 * [IProfileInteractorContextService] on the app's network state, download manager, HTTP client
 * and event bus.
 */
class ProfileInteractorContextService @Inject constructor(
    @AppContext private val context: Context,
    private val networkStateProvider: NetworkStateProvider,
    private val downloadManager: DownloadManager,
    private val okHttpClient: OkHttpClient,
    private val appEventBus: AppEventBus
) : IProfileInteractorContextService {

    override fun isOnline(): Boolean = networkStateProvider.isConnected

    /**
     * Nothing runs until subscription, and `execute()` blocks, so the subscriber's scheduler
     * decides which thread does the download.
     */
    override fun loadFile(url: String?): Single<String> = Single.fromCallable {
        // A null url fails the Single with IllegalArgumentException before any request is made.
        requireNotNull(url) { "no file to load" }
        // The name joins the url's hash, unsigned so it has no minus sign, with the last path
        // segment minus its query. A url ending in "/pic.jpg?v=2" gives "profile_<hash>_pic.jpg",
        // and loading the same url again overwrites that file.
        val file = File(context.cacheDir, "profile_" + url.hashCode().toUInt() + "_" + url.substringAfterLast('/').substringBefore('?'))
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code} for $url")
            file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
        }
        // The path is returned only after the whole body has been copied and both streams closed.
        file.absolutePath
    }

    override fun isDownloaded(downloadable: Downloadable): Boolean =
        downloadManager.downloadQueue.isDownloaded(downloadable)

    override fun getDownloadableFromQueue(id: Int, type: String): Downloadable? =
        downloadManager.downloadQueue.getDownloadableFromQueue(id, type)

    /**
     * NO_WRAP keeps the base64 text on one line, with no inserted line breaks.
     */
    override fun convertImageToBase64(path: String): String =
        Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)

    override fun updateNavigationDrawer() {
        // Posts the ProfileChanged event on the UI thread.
        appEventBus.fireEventOnUiThread(CoreEvents.ProfileChanged())
    }
}
