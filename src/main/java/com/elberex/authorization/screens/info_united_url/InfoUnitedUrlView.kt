/*
 * Shows an informational bottom sheet whose text joins a "become our client" phrase with a sales
 * email shown as a link. Tapping the link asks the presenter to open that email. The sheet is
 * transparent, and it is locked to portrait on phones but not on tablets.
 */
package com.elberex.authorization.screens.info_united_url

import android.view.View
import android.widget.TextView
import com.elberex.authorization.R_2
import com.elberex.core.container_manager.animators.ScreenAnimator
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.makeLinkString
import com.elberex.core.screens.bottom_sheet.BottomSheetView
import com.elberex.core.setDeeplinkText
import com.elberex.core.string
import javax.inject.Inject

class InfoUnitedUrlView @Inject constructor(@IsTablet private val isTablet: Boolean) : BottomSheetView<InfoUnitedUrlPresenter>(), ScreenAnimator {

    private lateinit var ourClientTextView: TextView

    override fun bindView(view: View) {
        val partTextBecomeClient = context.string(R_2.string.auth_become_our_client_text)
        val partTextIxvatorEmail = context.string(R_2.string.common_ixvator_sales_team_email_text)
        ourClientTextView = view.findViewById(R_2.id.our_client_text)
        // The email part is turned into link form before formatting, so parts A and B yield "A
        // B.". The callback receives the plain email, not the link form.
        ourClientTextView.setDeeplinkText(String.format(FORMAT_OUT_CLIENTS, partTextBecomeClient, partTextIxvatorEmail.makeLinkString())) {
            presenter.openEmail(partTextIxvatorEmail)
        }
    }

    override fun getLayoutId() = R_2.layout.screen_frame_info_united_url

    override fun isTransparent() = true

    /**
     * Tablets may rotate freely, while phones are forced to portrait.
     */
    override fun isForcePortrait(): Boolean = !isTablet

    companion object {
        private const val FORMAT_OUT_CLIENTS = "%s %s."
    }
}
