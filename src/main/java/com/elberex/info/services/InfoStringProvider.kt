/*
 * Resolves localized texts for the info download and catalog screens from the resources of the
 * Context it holds, passing size strings into format resources where a text needs them.
 */
package com.elberex.info.services

import android.content.Context
import com.elberex.core.string
import com.elberex.info.R_2
import java.util.Locale

internal class InfoStringProvider(private val context: Context) {

    /**
     * The total is passed as a format argument of the resource, so its position in the sentence is
     * decided by the localized text.
     */
    fun getDownloadString(total: String) = context.string(R_2.string.info_download_text, total)

    fun getDownloadPausedString() =
        context.string(R_2.string.common_downloads_on_pause_text)

    fun getDownloadInQueueString() =
        context.string(R_2.string.common_download_status_queue)

    fun getDownloadedString(total: String) =
        context.string(R_2.string.info_downloaded_text, total)

    /**
     * Assembled by hand rather than from a format resource: downloaded, then the localized "from"
     * word uppercased with the device's default locale, then total, separated by single spaces.
     */
    fun getDownloadingString(downloaded: String?, total: String) =
        "$downloaded ${context.string(R_2.string.common_from_text).uppercase(Locale.getDefault())} $total"


    fun getProblemWithDownload() =
        context.string(R_2.string.common_downloads_problem_with_download_error)

    fun getProblemNoSpace() =
        context.string(R_2.string.common_downloads_no_free_space_on_device_error)

    fun getUpdate() = context.string(R_2.string.common_update_button)

    fun getScreenshotCategoryName() = context.string(R_2.string.info_screens_catalog_name_text)
}
