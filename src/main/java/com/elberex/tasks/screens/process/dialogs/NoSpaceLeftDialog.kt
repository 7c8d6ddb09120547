/*
 * Shows a cancelable alert saying the draft video memory limit is reached; its single button only
 * dismisses it, and nothing is reported back to the caller.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.tasks.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class NoSpaceLeftDialog : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        return MaterialAlertDialogBuilder(context)
                .setTitle(R_2.string.tasks_draft_video_memory_limit)
                .setMessage(R_2.string.tasks_draft_video_memory_limit_full_message)
                .setPositiveButton(R_2.string.tasks_draft_video_memory_limit_ok_btn) { dialog, which ->
                    dialog?.dismiss()
                }
                .setCancelable(true)
                .create()
    }
}
