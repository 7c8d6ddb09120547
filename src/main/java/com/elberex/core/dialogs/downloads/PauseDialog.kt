/*
 * Shows the sheet for a paused download, titled with its name. Resume is a positive button and
 * remove is a negative one; each tap runs its callback, then the sheet closes.
 */
package com.elberex.core.dialogs.downloads

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2

/**
 * A paused download: resume it, or remove it.
 */
class PauseDialog(
    private val name: String,
    private val onResume: () -> Unit,
    private val onDelete: () -> Unit
) : Dialog() {

    /**
     * Ids 1 and 2 must differ because the shared builder finds each button's action by its id.
     */
    override fun create(context: Context): android.app.Dialog = downloadQuestionDialog(
        context,
        name,
        context.getString(R_2.string.core_download_paused_text),
        listOf(
            positive(1, context.getString(R_2.string.core_download_resume_button)) to onResume,
            negative(2, context.getString(R_2.string.common_downloads_remove_from_downloads_button)) to onDelete
        )
    )
}
