/*
 * Shows a non-cancelable yes/no Material alert asking whether to save the task draft, and reports
 * the answer through a single callback: true for the yes button, false for no.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context

import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TaskDraftSaveDialog(
    private val onSaveClick: ((isNeedSave: Boolean) -> Unit)
) : Dialog() {

    /**
     * Cancel is turned off below, so back or an outside tap cannot close the dialog without one of
     * the two callbacks running.
     */
    override fun create(context: Context): android.app.Dialog =
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.tasks_draft_save_draft)
            .setMessage(R.string.tasks_draft_available_time_frame)
            .setPositiveButton(R.string.common_yes_button) { dialog, _ ->
                onSaveClick.invoke(true)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.common_no_button) { dialog, _ ->
                onSaveClick.invoke(false)
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
}
