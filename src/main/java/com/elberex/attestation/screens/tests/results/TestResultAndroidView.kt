/*
 * Shows the result of a finished test. bindView looks up the views and wires the three buttons to
 * the presenter, and the presenter then fills them through setResult. An attempt under checking
 * hides the percent and the details button. A scored attempt shows its percent with one of three
 * messages. The retry button appears only when the result allows another attempt.
 */
package com.elberex.attestation.screens.tests.results

import android.view.View
import android.widget.TextView
import com.elberex.attestation.R_2
import com.elberex.screens.android.screen.base.AndroidView
import javax.inject.Inject

/** The result of a finished test. */
class TestResultAndroidView @Inject constructor() : AndroidView<TestResultPresenter>() {

    /**
     * These lateinit fields are set only in bindView, so setResult must run after it or it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var titleView: TextView
    private lateinit var resultView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var detailsButton: View
    private lateinit var againButton: View

    override fun getLayoutId(): Int = R_2.layout.screen_attestation_result

    override fun getTitle(): String = context.getString(R_2.string.tests_result_title_text)

    override fun bindView(view: View) {
        titleView = view.findViewById(R_2.id.title)
        resultView = view.findViewById(R_2.id.result)
        descriptionView = view.findViewById(R_2.id.description)
        detailsButton = view.findViewById(R_2.id.button_details)
        againButton = view.findViewById(R_2.id.button_again)
        detailsButton.setOnClickListener { presenter.onDetailsClick() }
        againButton.setOnClickListener { presenter.onAgainClick() }
        view.findViewById<View>(R_2.id.button_end).setOnClickListener { presenter.onEndClick() }
    }

    fun setResult(result: TestResultInteractor.Result, isTimeOver: Boolean) {
        // When time ran out, the title states that instead of naming the test.
        titleView.text = if (isTimeOver) context.getString(R_2.string.tests_result_time_over_text) else result.name
        // While open answers are being checked there is no score, so the percent line and the
        // details button are hidden.
        if (result.isChecking) {
            resultView.visibility = View.GONE
            descriptionView.text = context.getString(R_2.string.tests_result_on_checking_text)
            detailsButton.visibility = View.GONE
        } else {
            // The percent is put into the formatted string resource.
            resultView.text = context.getString(R_2.string.tests_your_result_n_text, result.percent)
            descriptionView.text = context.getString(
                when {
                    // 100 or more gets the full-marks text. Otherwise the pass flag decides, so
                    // with a pass mark of 70, 85 gets the pass text and 60 gets the below text.
                    result.percent >= 100 -> R_2.string.tests_congratulations_100_percent
                    result.isPassed -> R_2.string.tests_congratulations_70_percent
                    else -> R_2.string.tests_congratulations_below_70_percent
                }
            )
        }
        // The retry button is set in both branches and follows only canRetry.
        againButton.visibility = if (result.canRetry) View.VISIBLE else View.GONE
    }
}
