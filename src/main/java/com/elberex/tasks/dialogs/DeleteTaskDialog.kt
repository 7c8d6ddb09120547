/*
 * Builds a Material alert and shows it at once through showWithCustomizeButtons, with the buttons
 * tinted in the wrong colour, and returns the shown dialog.
 */
package com.elberex.tasks.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.showWithCustomizeButtons
import com.elberex.tasks.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Confirms deleting what the device keeps of the task [name]; [onDelete] gets true (all of it).
 * Cancel only closes it.
 */
class DeleteTaskDialog(
    private val name: String,
    private val onDelete: (all: Boolean) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        return MaterialAlertDialogBuilder(context)
            .apply {
                setTitle(R_2.string.tasks_delete_task_question_text)
                setMessage(name)
                // A back press closes the dialog without calling onDelete.
                setCancelable(true)
                // Dismisses the dialog before calling onDelete, so the callback runs while the
                // dialog is already closing.
                setPositiveButton(R_2.string.common_delete_btn) { dialog, _ ->
                    dialog.dismiss()
                    onDelete(true)
                }
                setNegativeButton(R_2.string.common_cancel_btn) { dialog, _ ->
                    dialog.dismiss()
                }
            }
            .showWithCustomizeButtons(R_2.color.wrong)
    }
}
