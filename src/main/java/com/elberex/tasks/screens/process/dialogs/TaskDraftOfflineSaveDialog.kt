/*
 * Builds a non-cancelable Material alert shown when a task draft must be saved without an internet
 * connection; the save-and-exit button runs the caller's save callback, while the stay button only
 * closes the dialog.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context

import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TaskDraftOfflineSaveDialog(
    private val onSaveClick: () -> Unit
) : Dialog() {
    override fun create(context: Context): android.app.Dialog =
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.tasks_no_internet_connection_text)
            .setMessage(R.string.tasks_draft_save_draft)
            .setPositiveButton(R.string.tasks_save_and_exit_button) { dialog, _ ->
                onSaveClick()
                // Dismissed after the callback, so onSaveClick has already run by the time the
                // dialog closes.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.tasks_save_draft_stay_btn) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
}
