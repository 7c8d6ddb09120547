/*
 * Shows the sheet for a failed download, with a title and no subtitle. Retry and support are
 * positive buttons and remove is negative; each tap runs its callback and closes the sheet.
 */
package com.elberex.core.dialogs.downloads

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2

/**
 * The download failed: try again, write to support, or remove it.
 */
class ProblemsWithDownloadingDialog(
    private val onRetry: () -> Unit,
    private val onSupport: () -> Unit,
    private val onDelete: () -> Unit
) : Dialog() {

    /**
     * The null subtitle hides that line. Ids 1 to 3 must stay distinct, because a repeated id
     * would make those buttons run the last action paired with it.
     */
    override fun create(context: Context): android.app.Dialog = downloadQuestionDialog(
        context,
        context.getString(R_2.string.core_download_error_title),
        null,
        listOf(
            positive(1, context.getString(R_2.string.core_download_retry_button)) to onRetry,
            positive(2, context.getString(R_2.string.core_download_support_button)) to onSupport,
            negative(3, context.getString(R_2.string.common_downloads_remove_from_downloads_button)) to onDelete
        )
    )
}
