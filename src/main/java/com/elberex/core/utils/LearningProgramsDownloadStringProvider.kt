/*
 * Supplies the labels of the download progress view from string resources. Sized states put the
 * formatted size into their text, and the remaining states return a fixed string.
 */
package com.elberex.core.utils

import android.content.Context
import android.text.format.Formatter
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.core.R_2

/**
 * The texts of the download button of a learning program: the state and, where it is known, the
 * size of the program's files.
 */
class LearningProgramsDownloadStringProvider(private val context: Context) : DownloadProgressView.StringProvider {

    /**
     * Uses the platform's short file-size formatter, which follows the context's locale.
     */
    private fun size(size: Long): String = Formatter.formatShortFileSize(context, size)

    /**
     * A size of 0 or less counts as unknown, so the plain download label is used instead of the
     * sized one.
     */
    override fun getDownloadAvailable(size: Long): String? =
        if (size > 0) context.getString(R_2.string.lp_download_size_text, size(size))
        else context.getString(R_2.string.common_download_button_text)

    override fun getInQueueString(): String? = context.getString(R_2.string.common_download_status_queue)

    /**
     * The same rule as getDownloadAvailable: the size appears only when it is positive.
     */
    override fun getDownloadingString(size: Long): String? =
        if (size > 0) context.getString(R_2.string.lp_downloading_size_text, size(size))
        else context.getString(R_2.string.common_in_downloading_button_text)

    override fun getPausedString(): String? = context.getString(R_2.string.common_downloads_on_pause_text)

    override fun getUpdateString(): String? = context.getString(R_2.string.common_update_button)

    /**
     * Unlike the other sized states, this one always shows the size, so 0 is shown as a zero size.
     */
    override fun getDownloadedString(size: Long): String? =
        context.getString(R_2.string.lp_downloaded_size_text, size(size))

    override fun getNoSpaceErrorString(): String? =
        context.getString(R_2.string.common_downloads_no_free_space_on_device_error)

    override fun getErrorString(): String? = context.getString(R_2.string.common_download_error_alert_text)
}
