/*
 * Shows a finished test's answered questions as a read-only grid, reusing the certification
 * question screen and turning its check layout into a "try again" button and an "exit" button.
 * bindView sets up those buttons and swaps the stock toolbar for the custom one. The presenter
 * then toggles the try-again button with showAgain or hideAgain and fills the grid through
 * setItems. Taps on a question, on either button or on the custom toolbar's navigation icon are
 * all forwarded to the presenter.
 */
package com.elberex.attestation.screens.tests.grid_answers

import android.view.View
import android.widget.TextView
import com.elberex.attestation.R_2
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.Item
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.certification.widgets.CheckLayout
import com.elberex.core.bind
import com.elberex.core.string
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.image.ImageHelper
import javax.inject.Inject

class TestAnswersGridAndroidView @Inject constructor(
    imageHelper: ImageHelper
) : CertificationAndroidView<TestAnswersGridAndroidView, TestAnswersGridPresenter>(imageHelper) {

    private val customCheckLayout: CheckLayout by bind(this, R_2.id.custom_check_layout)
    private val titleView: TextView by bind(this, R_2.id.title)

    override fun getLayoutId(): Int = R_2.layout.screen_attestation_final_details

    override fun bindView(view: View) {
        super.bindView(view)

        // The try-again button starts hidden, and only showAgain reveals it once the presenter has
        // looked at the screen arguments.
        customCheckLayout.prevButton.apply {
            onClick { presenter.onAgainClick() }
            active()
            hide()
            style(R_2.style.Button)
            text(this@TestAnswersGridAndroidView.context.string(R_2.string.common_try_again_text))
        }

        customCheckLayout.nextButton.apply {
            onClick { presenter.onEndButtonClick() }
            active()
            style(R_2.style.ButtonOutline)
            text(this@TestAnswersGridAndroidView.context.string(R_2.string.common_exit_button))
        }

        customCheckLayout.finishButton.hide()
        customCheckLayout.setStatus(CheckLayout.Status.None)

        // Clears the inherited layout background and hides the base toolbar, so the custom toolbar
        // set up below is the only visible one.
        view.findViewById<View>(R_2.id.certification_layout).background = null
        view.findViewById<View>(R_2.id.toolbar).visibility = View.GONE

        view.findViewById<ElberexToolbar>(R_2.id.custom_toolbar).setNavigationOnClickListener {
            presenter.onEndButtonClick()
        }

        // Calls the base implementation explicitly, because this class overrides hideCheckLayout
        // as a no-op.
        super.hideCheckLayout()
    }

    /**
     * Both overrides do nothing, so later calls from the presenter leave the check layout as
     * bindView configured it.
     */
    override fun showCheckLayout() = Unit

    override fun hideCheckLayout() = Unit

    override fun isProgressStatusVisible(): Boolean = false

    override fun setTitle(title: String?) {
        titleView.text = title
    }

    fun showAgain() {
        customCheckLayout.prevButton.show()
        customCheckLayout.prevButton.invalidate()
    }

    fun hideAgain() {
        customCheckLayout.prevButton.hide()
        customCheckLayout.prevButton.invalidate()
    }

    /** The answered questions, shown checked and read-only. */
    fun setItems(items: List<Question<*>>) {
        showAnswers(true)
        setAnswersEnabled(false)
        hideEmpty()
        setData(items)
    }

    /**
     * Only the position is used, and item and selected are ignored, so any tap opens that
     * question's answer screen through the presenter.
     */
    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        presenter.onQuestionClick(position)
    }
}
