/*
 * Builds a closable, cancelable bottom sheet that explains united login and offers a link to the
 * sales-team email. The link text is formatted from two resource strings. Tapping the link hands
 * that same address to the injected email launcher.
 */
package com.elberex.authorization.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.elberex.authorization.R_2
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.core.makeLinkString
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.setDeeplinkText
import com.elberex.core.string

internal class UnitedLoginHelpDialog(private val emailAppLauncher: EmailAppLauncher) : Dialog() {

    companion object {
        /**
         * Joins the invitation text and the linked email with a space and adds a closing period,
         * so "Become a client" and a link give "Become a client <link>.".
         */
        private const val FORMAT_OUT_CLIENTS = "%s %s."
    }

    override fun create(context: Context): android.app.Dialog {
        // The layout is inflated without a parent because the bottom sheet builder receives the
        // view afterwards.
        val view =
            LayoutInflater.from(context).inflate(R_2.layout.screen_frame_info_united_url, null, false)

        val textBecomeOurClients = context.string(R_2.string.auth_become_our_client_text)
        val emailCompany =
            context.string(R_2.string.common_ixvator_sales_team_email_text)
        view.findViewById<TextView>(R_2.id.our_client_text).setDeeplinkText(
            String.format(
                FORMAT_OUT_CLIENTS,
                textBecomeOurClients,
                emailCompany.makeLinkString()
            )
        ) {
            emailAppLauncher.start("", true, emailCompany)
        }
        return CustomBottomSheetDialog.Builder(context)
            .view(view)
            .closable(true)
            .cancelable(true)
            .build()
    }
}
