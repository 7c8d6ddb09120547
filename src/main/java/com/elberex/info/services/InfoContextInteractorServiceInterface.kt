package com.elberex.info.services

import io.reactivex.Single

/**
 * What the info screens need of the device: the network state and the files of interactive
 * catalogs (downloaded and unpacked into app storage).
 */
interface InfoContextInteractorServiceInterface {
    fun isOnline(): Boolean

    /** Downloads the archive at [url] and unpacks it; emits the folder of the unpacked site. */
    fun loadFile(url: String, size: Long): Single<String>

    /** Deletes a downloaded file or unpacked folder. */
    fun checkFileBeforeRemove(path: String)

    /** The folder of the unpacked site when it is on the device, else null. */
    fun isDownloaded(url: String, size: Long): String?

    fun hasFreeSpace(size: Long): Boolean
}
