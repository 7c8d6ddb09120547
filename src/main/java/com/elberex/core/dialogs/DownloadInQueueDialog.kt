/*
 * Shows a dialog for content waiting in the download queue, with download-now, remove and close
 * choices. Both resource-id overloads resolve their strings and fall through to the String
 * overload, which builds and shows the dialog.
 */
package com.elberex.core.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.elberex.core.R
import com.elberex.core.string
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class DownloadInQueueDialog {

    companion object {
        const val ON_DOWNLOAD_NOW_CLICK = -1
        const val ON_REMOVE_CLICK = -2
        const val ON_CANCEL_CLICK = -3

        operator fun invoke(context: Context, onClickListener: (Int) -> Unit) {
            invoke(
                context,
                R.string.common_material_in_download_queue_title,
                R.string.common_material_in_download_queue_hint,
                onClickListener
            )
        }

        /**
         * Returns nothing; only the String overload hands back the shown AlertDialog.
         */
        operator fun invoke(
            context: Context, title: Int, message: Int,
            onClickListener: (Int) -> Unit
        ) {
            invoke(context, string(context, title), string(context, message), onClickListener)
        }

        /**
         * Android passes each button its which value: BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2)
         * or BUTTON_NEUTRAL (-3). These match the companion constants, so the listener gets
         * ON_DOWNLOAD_NOW_CLICK, ON_REMOVE_CLICK or ON_CANCEL_CLICK.
         */
        operator fun invoke(
            context: Context, title: String, message: String,
            onClickListener: (Int) -> Unit
        ): AlertDialog =
            MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.common_download_this_first_button) { dialog, id ->
                    dialog.dismiss()
                    onClickListener(id)
                }
                .setNegativeButton(string(context, R.string.common_donot_download_this_material_button)) { dialog, id ->
                    dialog.dismiss()
                    onClickListener(id)
                }
                .setNeutralButton(string(context, R.string.common_close_button)) { dialog, id ->
                    dialog.dismiss()
                    onClickListener(id)
                }
                .show()
    }

}
