/*
 * Builds a Material alert dialog from the update-error layout that cannot be cancelled, so the
 * user can close it only through its one positive button, which runs the accept callback.
 */
package com.elberex.update_common.dialog

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.elberex.common_utils.notification.Dialog
import com.elberex.update_common.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class UpdateErrorDialog(
    private val accept: () -> Unit
) : Dialog() {
    override fun create(context: Context): AlertDialog {
        return MaterialAlertDialogBuilder(context)
            .setView(R_2.layout.item_dialog_update_error)
            .setPositiveButton(R_2.string.auth_alert_msg_try_again) { _, _ -> accept.invoke() }
            .setCancelable(false)
            .create()
    }


}
