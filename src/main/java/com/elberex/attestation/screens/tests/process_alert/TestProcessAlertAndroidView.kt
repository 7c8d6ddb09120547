/*
 * Shows the strict-mode warning as a transparent screen over the one beneath it. Taps on the popup
 * area go to the presenter's onRootClick, and the start button goes to onStartClick. The message
 * is built from an HTML string resource.
 */
package com.elberex.attestation.screens.tests.process_alert

import android.text.Html
import android.view.View
import android.widget.TextView
import com.elberex.attestation.R_2
import com.elberex.screens.android.screen.base.AndroidView
import javax.inject.Inject

/** The strict-mode warning over the details screen. */
class TestProcessAlertAndroidView @Inject constructor() : AndroidView<TestProcessAlertPresenter>() {

    override fun getLayoutId(): Int = R_2.layout.dialog_attesttaion_interupt

    override fun bindView(view: View) {
        view.findViewById<View>(R_2.id.test_popup).setOnClickListener { presenter.onRootClick() }
        view.findViewById<View>(R_2.id.start).setOnClickListener { presenter.onStartClick() }
        // Html.fromHtml turns the markup in the string resource into styled text instead of
        // showing raw tags.
        view.findViewById<TextView>(R_2.id.message).text =
            Html.fromHtml(context.getString(R_2.string.tests_test_interrupt_alert_text))
    }

    override fun getTitle(): String = context.getString(R_2.string.tests_details_test_title)

    /**
     * Being transparent keeps the details screen visible behind the warning.
     */
    override fun isTransparent(): Boolean = true
}
