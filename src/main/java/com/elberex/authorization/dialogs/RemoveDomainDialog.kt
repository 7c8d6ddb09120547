/*
 * Builds a confirmation dialog that asks whether to delete the given portal domain. It reports the
 * choice through the accept callback: true for the delete button and false for cancel.
 */
package com.elberex.authorization.dialogs

import android.content.Context
import com.elberex.authorization.R_2
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.showWithCustomizeButtons
import com.elberex.core.string
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class RemoveDomainDialog(
    private val domain: String,
    private val accept: (result: Boolean) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        return MaterialAlertDialogBuilder(context)
            .setTitle(R_2.string.auth_delete_portal_url_title)
            .setMessage(context.string(R_2.string.auth_delete_portal_url_hint, domain))
            .setPositiveButton(R_2.string.common_delete_content_yes_alert_button) { _, _ -> accept(true) }
            .setNegativeButton(R_2.string.common_cancel_button) { _, _ -> accept(false) }
            .showWithCustomizeButtons(R_2.color.wrong)
    }
}
