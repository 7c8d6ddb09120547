package com.elberex.core.dialogs.downloads

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2

/**
 * There is no room for the download: free space in the device storage settings, or remove
 * downloads in the app.
 */
class NotEnoughSpaceDialog(
    private val onOpenStorage: () -> Unit,
    private val onOpenDownloads: () -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog = downloadQuestionDialog(
        context,
        context.getString(R_2.string.core_download_no_space_title),
        context.getString(R_2.string.core_download_no_space_text),
        listOf(
            positive(1, context.getString(R_2.string.core_download_to_storage_button)) to onOpenStorage,
            positive(2, context.getString(R_2.string.core_download_to_downloads_button)) to onOpenDownloads
        )
    )
}
