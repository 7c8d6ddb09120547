/*
 * Asks whether to continue the existing draft or delete all drafts and start over; each button
 * dismisses the dialog first and then calls its callback. It is shown through
 * showWithCustomizeButtons, and create returns that call's result.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.showWithCustomizeButtons
import com.elberex.tasks.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TaskDraftContinueDialog(
    private val onContinueClick: () -> Unit,
    private val onDeleteAndRestartClick: () -> Unit,
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        return MaterialAlertDialogBuilder(context)
                .apply {
                    setTitle(R_2.string.tasks_draft_continue)
                    setMessage(R_2.string.tasks_draft_all_previously_draft_delete_text)
                    setPositiveButton(R_2.string.common_continue_button) { dialog, _ ->
                        dialog.dismiss()
                        onContinueClick.invoke()
                    }

                    setNegativeButton(R_2.string.tasks_draft_delete_and_start_again_btn) { dialog, _ ->
                        dialog.dismiss()
                        onDeleteAndRestartClick.invoke()
                    }
                    // Not cancelable, so the dialog closes only by choosing one of the two
                    // buttons.
                    setCancelable(false)
                }
                .showWithCustomizeButtons(null, R_2.color.wrong)
    }
}
