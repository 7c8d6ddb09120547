/*
 * Shows the thanks layout for a survey, hiding the parts a survey does not use and wiring the end
 * button to the presenter.
 */
package com.elberex.attestation.screens.interviews.result

import android.view.View
import android.widget.TextView
import com.elberex.attestation.R_2
import com.elberex.screens.android.screen.base.AndroidView
import javax.inject.Inject

/** The thanks after a survey. */
class InterviewResultAndroidView @Inject constructor() : AndroidView<InterviewResultPresenter>() {

    override fun getLayoutId(): Int = R_2.layout.screen_attestation_result

    override fun getTitle(): String = context.getString(R_2.string.tests_details_interview_title)

    override fun bindView(view: View) {
        view.findViewById<View>(R_2.id.result).visibility = View.GONE
        view.findViewById<View>(R_2.id.button_details).visibility = View.GONE
        view.findViewById<View>(R_2.id.button_again).visibility = View.GONE
        view.findViewById<TextView>(R_2.id.description).text = context.getString(R_2.string.tests_interview_result_text)
        // The one button left shown leads to the evaluations home through the presenter.
        view.findViewById<View>(R_2.id.button_end).setOnClickListener { presenter.onEndClick() }
    }

    /**
     * Reads through root, so it needs the view in place, as it is when the presenter calls this
     * from viewCreated.
     */
    fun setName(name: String) {
        root.findViewById<TextView>(R_2.id.title).text = name
    }
}
