/*
 * Builds a three-button Material alert for a lost server connection, offering retry, asking
 * support and a back action; each button dismisses the dialog before running its own callback.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context

import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TaskNoConnectionDialog(
    private val isRequired: Boolean,
    private val onRetryClick: (() -> Unit),
    private val onSupportClick: (() -> Unit),
    private val onBackClick: (() -> Unit)
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        // With isRequired true, the back button offers to leave the task and the dialog cannot be
        // cancelled; with false, it offers to return to task execution, and back press or an
        // outside tap may close it with no callback.
        val backButtonText = when {
            isRequired -> R.string.tasks_go_out_of_task_btn
            else -> R.string.tasks_back_to_task_execution_btn
        }

        return MaterialAlertDialogBuilder(context)
            .setTitle(R.string.tasks_no_server_connection_text)
            .setMessage(R.string.tasks_ask_support_or_try_again_text)
            .setPositiveButton(R.string.tasks_try_once_again_btn) { dialog, _ ->
                dialog.dismiss()
                onRetryClick()
            }
            .setNegativeButton(R.string.tasks_ask_support_btn) { dialog, _ ->
                dialog.dismiss()
                onSupportClick()
            }
            .setNeutralButton(backButtonText) { dialog, _ ->
                dialog.dismiss()
                onBackClick()
            }
            .setCancelable(!isRequired)
            .create()
    }
}
