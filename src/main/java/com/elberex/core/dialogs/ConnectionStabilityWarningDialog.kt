/*
 * Shows a warning that passing content online needs a good connection. It offers to open online,
 * to cancel, or, when a size is given, to download first. Each button dismisses the dialog before
 * reporting one of the three companion constants to the caller's listener.
 */
package com.elberex.core.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.elberex.core.R
import com.elberex.core.enableMultilineTitle
import com.elberex.core.string
import com.elberex.core.utils.FileSizeUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ConnectionStabilityWarningDialog {

    companion object {
        const val ON_OPEN_CLICK = -1
        const val ON_DOWNLOAD_CLICK = -2
        const val ON_CANCEL_CLICK = -3

        /**
         * Delegates with a null size, so only the open and cancel buttons appear.
         */
        operator fun invoke(context: Context, onClickListener: (Int) -> Unit): AlertDialog {
            return invoke(context, null, onClickListener)
        }

        operator fun invoke(context: Context, sizeBytes: Long?, onClickListener: (Int) -> Unit): AlertDialog {
            val builder = MaterialAlertDialogBuilder(context)
                .setTitle(R.string.common_to_pass_online_you_need_good_internet_text)
                .setMessage(R.string.common_to_pass_offline_download_material_text)
            builder.setPositiveButton(R.string.common_open_online_button) { dialog, _ ->
                dialog.dismiss()
                onClickListener(ON_OPEN_CLICK)
            }
            if (sizeBytes != null) {
                // The label is the localized text, a space, then the readable file size. Cancel
                // moves to the neutral slot so all three choices fit.
                builder.setNegativeButton("${string(context, R.string.common_download_first_no_file_size_button)} ${FileSizeUtils.readableFileSize(sizeBytes)}") { dialog, _ ->
                    dialog.dismiss()
                    onClickListener(ON_DOWNLOAD_CLICK)
                }
                builder.setNeutralButton(string(context, R.string.common_cancel_button)) { dialog, _ ->
                    dialog.dismiss()
                    onClickListener(ON_CANCEL_CLICK)
                }
            } else {
                builder.setNegativeButton(string(context, R.string.common_cancel_button)) { dialog, _ ->
                    dialog.dismiss()
                    onClickListener(ON_CANCEL_CLICK)
                }
            }
            // enableMultilineTitle is applied to the dialog after it is already showing, and its
            // result is what the caller gets back.
            return builder.show().enableMultilineTitle()
        }
    }

}
