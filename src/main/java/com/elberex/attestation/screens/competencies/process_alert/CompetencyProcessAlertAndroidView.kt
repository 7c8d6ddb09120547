/*
 * Shows a transparent dialog with an HTML-formatted interruption message and forwards taps to the
 * presenter. A tap anywhere on the popup container calls onRootClick, and a tap on the start
 * button calls onStartClick.
 */
package com.elberex.attestation.screens.competencies.process_alert

import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.elberex.attestation.R_2
import com.elberex.core.bind
import com.elberex.core.view.ElberexButton
import com.elberex.screens.android.screen.base.AndroidView

class CompetencyProcessAlertAndroidView : AndroidView<CompetencyProcessAlertPresenter>() {

    private val testPopup: FrameLayout by bind(R_2.id.test_popup)
    private val start: ElberexButton by bind(R_2.id.start)
    private val message: TextView by bind(R_2.id.message)

    override fun bindView(view: View) {
        testPopup.setOnClickListener { presenter.onRootClick() }
        start.setOnClickListener { presenter.onStartClick() }
        // Html.fromHtml turns the markup in the string resource into styled text, so the tags are
        // not shown as raw characters.
        message.text = Html.fromHtml(context.getString(R_2.string.tests_test_interrupt_alert_text))
    }

    override fun getTitle(): String = context.getString(R_2.string.tests_details_test_title)
    override fun getLayoutId(): Int = R_2.layout.dialog_attesttaion_interupt
    override fun isTransparent(): Boolean = true
}
