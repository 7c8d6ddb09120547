/*
 * Shows a standard alert warning about a limited network connection. OK runs onPositive, while
 * Cancel has no listener and only closes the alert, so the caller is not notified on cancel.
 */
package com.elberex.core.dialogs.downloads

import android.content.Context
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class NetworkWarningDialog(
    val onPositive: () -> Unit
) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        val builder = MaterialAlertDialogBuilder(context)

        builder.setTitle(R_2.string.common_3g_connection_limit_alert_title)
        builder.setMessage(R_2.string.auth_dialog_network_limited_message)

        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            onPositive()
        }
        builder.setNegativeButton(android.R.string.cancel, null)

        return builder.create()
    }
}
