/*
 * Builds a dialog that cannot be dismissed by back or outside taps. Its title and message are
 * chosen from the error code, and its single cancel button runs the supplied action.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.elberex.common_utils.notification.Dialog
import com.elberex.myteam.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ReviewErrorDialog(val errorCode: Int, private val action: (() -> Unit))
    : Dialog() {

    override fun create(context: Context): AlertDialog =
            MaterialAlertDialogBuilder(context).apply {
                // Codes other than these two set neither title nor message, so the dialog shows
                // only the cancel button.
                when (errorCode) {
                    13006 -> {
                        setTitle(R_2.string.common_there_error_text)
                        setMessage(R_2.string.myteam_tasks_error_task_сhecked_unavailable_text)
                    }
                    13007 -> {
                        setTitle(R_2.string.myteam_tasks_error_task_unavailable_title_text)
                        setMessage(R_2.string.myteam_tasks_error_task_сhecked_text)
                    }
                }
            }
                    .setNegativeButton(R_2.string.common_cancel_btn) { _, _ ->
                        action()
                    }
                    .setCancelable(false)
                    .create()
}
