package com.elberex.update_common.data

/**
 * What the update screen shows: the store variant only has the link to open; the APK variant
 * also has the download's progress in percent (null while nothing is downloading) and its size in
 * bytes.
 */
sealed class UpdateState {

    data class Market(val link: String? = null) : UpdateState()

    data class Apk(
        val link: String? = null,
        val downloadProgress: Int? = null,
        val size: Long = 0
    ) : UpdateState()
}
