package com.elberex.core.dialogs.downloads

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2

/**
 * A material waiting in the download queue: download it now, or take it out of the queue.
 */
class QueueDialog(
    private val name: String,
    private val onDownloadNow: () -> Unit,
    private val onDelete: () -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog = downloadQuestionDialog(
        context,
        name,
        context.getString(R_2.string.core_download_in_queue_text),
        listOf(
            positive(1, context.getString(R_2.string.core_download_now_button)) to onDownloadNow,
            negative(2, context.getString(R_2.string.common_downloads_remove_from_downloads_button)) to onDelete
        )
    )
}
