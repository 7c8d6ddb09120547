/*
 * Shows a cancelable Material error alert for a failed task upload; try again closes the dialog
 * and then runs the retry callback, while cancel, back or an outside tap just close it without
 * telling the caller.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context

import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TaskUploadError(
    private val onRetryClick: () -> Unit,
) : Dialog() {
    override fun create(context: Context): android.app.Dialog =
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.common_error_alert_title)
            .setMessage(R.string.task_internet_connection_error_text)
            .setPositiveButton(R.string.common_try_again_text) { dialog, _ ->
                dialog.dismiss()
                onRetryClick()
            }
            .setNegativeButton(R.string.common_cancel_button) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
}
