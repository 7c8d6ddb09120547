/*
 * Confirms deleting all drafts before starting again: the positive button dismisses the dialog and
 * then calls onDeleteAndRestartClick, while the cancel button, back press or outside touch only
 * close it with no callback. SelectDraftDialog shows it when multiple drafts are disabled.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.showWithCustomizeButtons
import com.elberex.tasks.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TaskDraftDeleteAllDialog(
    private val onDeleteAndRestartClick: () -> Unit,
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        return MaterialAlertDialogBuilder(context)
                .apply {
                    setTitle(R_2.string.tasks_draft_delete_all_draft_question_text)
                    setMessage(R_2.string.tasks_draft_overlimit_text)
                    setCancelable(true)
                    setPositiveButton(R_2.string.tasks_draft_delete_and_start_again_btn) { dialog, _ ->
                        dialog.dismiss()
                        onDeleteAndRestartClick.invoke()
                    }
                    setNegativeButton(R_2.string.common_cancel_btn) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
                .showWithCustomizeButtons(R_2.color.wrong)
    }
}
