package com.elberex.profile.utils

import com.elberex.downloadable.Downloadable
import io.reactivex.Single

/**
 * What profile's interactors need from the app around them: the network state, files, the
 * download queue and the side menu.
 */
interface IProfileInteractorContextService {
    fun isOnline(): Boolean

    /** Downloads a file (the avatar) into the app's cache and gives its local path (fails without a url). */
    fun loadFile(url: String?): Single<String>

    fun isDownloaded(downloadable: Downloadable): Boolean

    fun getDownloadableFromQueue(id: Int, type: String): Downloadable?

    /** The image file at [path] as base64 text (a new avatar is sent so). */
    fun convertImageToBase64(path: String): String

    /** Asks the side menu to show the changed user (name, avatar). */
    fun updateNavigationDrawer()
}
