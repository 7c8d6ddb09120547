package com.elberex.core.dialogs.downloads

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2

/**
 * The downloaded copy is out of date: download the new version, or remove the copy.
 */
class UpdateDialog(
    private val onUpdate: () -> Unit,
    private val onDelete: () -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog = downloadQuestionDialog(
        context,
        context.getString(R_2.string.core_download_update_title),
        null,
        listOf(
            positive(1, context.getString(R_2.string.core_download_update_button)) to onUpdate,
            negative(2, context.getString(R_2.string.common_downloads_remove_from_downloads_button)) to onDelete
        )
    )
}
