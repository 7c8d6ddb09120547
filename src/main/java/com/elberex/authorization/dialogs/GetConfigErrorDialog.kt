/*
 * Builds an alert with the internet-connection error text and a single try-again button that runs
 * the caller's retry callback.
 */
package com.elberex.authorization.dialogs

import android.content.Context
import com.elberex.authorization.R_2
import com.elberex.common_utils.notification.Dialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class GetConfigErrorDialog(private val retry: () -> Unit) : Dialog() {

    override fun create(context: Context): android.app.Dialog =
        MaterialAlertDialogBuilder(context)
            .setMessage(R_2.string.common_internet_connect_error_alert_text)
            .setPositiveButton(R_2.string.auth_alert_msg_try_again) { _, _ -> retry.invoke() }
            .setCancelable(false)
            .create()
}
