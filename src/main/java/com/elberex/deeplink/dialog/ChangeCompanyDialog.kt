/*
 * Shows a non-cancelable Material alert with a logout-for-deeplink message and reports the user's
 * choice to func: true for OK, false for cancel.
 */
package com.elberex.deeplink.dialog

import android.content.Context

import com.elberex.common_utils.notification.Dialog
import com.elberex.deeplink.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ChangeCompanyDialog(private val func: (Boolean) -> Unit) : Dialog() {

    /**
     * Because the dialog is non-cancelable, back presses and outside taps cannot close it without
     * a button.
     */
    override fun create(context: Context): android.app.Dialog = MaterialAlertDialogBuilder(context)
        .setMessage(R.string.common_want_to_logout_deeplink_hint_text)
        .setPositiveButton(
            R.string.common_ok_text_caps
        ) { _, _ -> func(true) }.setNegativeButton(
            android.R.string.cancel
        ) { _, _ -> func(false) }.setCancelable(false).create()

}
