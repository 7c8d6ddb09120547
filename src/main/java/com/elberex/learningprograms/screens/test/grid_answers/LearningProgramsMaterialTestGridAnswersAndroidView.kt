/*
 * Renders the answers grid shown after a material test: a title, a grid of attempts and a check
 * layout whose buttons are reused for retry and exit. bindView points the previous button at the
 * presenter's retry and the next button at its exit. It hides the finish button, the stock toolbar
 * and the layout background, and routes the custom toolbar's back arrow to exit too. Retry starts
 * hidden until showAgain reveals it, and a tap on a grid cell reaches the presenter only as a
 * position.
 */
package com.elberex.learningprograms.screens.test.grid_answers

import android.view.View
import android.widget.TextView

import com.elberex.certification.data.answers.Item
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.certification.widgets.CheckLayout
import com.elberex.core.bind
import com.elberex.core.string
import com.elberex.core.services.Notifier
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.image.ImageHelper
import com.elberex.learning_programs.R_2

import javax.inject.Inject

class LearningProgramsMaterialTestGridAnswersAndroidView @Inject constructor(
    imageHelper: ImageHelper
) : CertificationAndroidView<LearningProgramsMaterialTestGridAnswersAndroidView, LearningProgramsMaterialTestGridAnswersPresenter>(imageHelper) {

    private val customCheckLayout by bind<CheckLayout>(R_2.id.custom_check_layout)
    private val titleView: TextView by bind(R_2.id.title)

    override fun isProgressStatusVisible(): Boolean = false

    override fun bindView(view: View) {
        super.bindView(view)

        // Retry is set up fully but hidden at once, so nothing appears until showAgain is called.
        customCheckLayout.prevButton.run {
            onClick {
                presenter.onAgainClick()
            }
            active()
            hide()
            style(R_2.style.Button)
            text(context.string(R_2.string.common_try_again_text))
        }
        customCheckLayout.nextButton.run {
            onClick {
                presenter.onEndButtonClick()
            }
            active()
            style(R_2.style.ButtonOutline)
            text(context.string(R_2.string.common_exit_button))
        }
        customCheckLayout.finishButton.hide()
        customCheckLayout.setStatus(CheckLayout.Status.None)
        view.findViewById<View>(R_2.id.certification_layout).background = null
        view.findViewById<View>(R_2.id.toolbar).visibility = View.GONE
        view.findViewById<ElberexToolbar>(R_2.id.custom_toolbar).setNavigationOnClickListener {
            presenter.onEndButtonClick()
        }
        // The own overrides below are no-ops, so the base implementation hides the layout
        super.hideCheckLayout()
    }

    override fun getLayoutId() = R_2.layout.screen_material_test_grid_answers

    override fun hideCheckLayout() = Unit

    override fun showCheckLayout() = Unit

    /**
     * The selection state is ignored; only the cell position is passed on, for the presenter to
     * open that question.
     */
    override fun onSelect(item: Item, position: Int, isSelected: Boolean) {
        presenter.onQuestionClick(position)
    }

    override fun setTitle(title: String?) {
        titleView.text = title
    }

    fun showAgain() {
        customCheckLayout.prevButton.show()
        // invalidate asks for a redraw after the visibility change.
        customCheckLayout.prevButton.invalidate()
    }

    fun hideAgain() {
        customCheckLayout.prevButton.hide()
        customCheckLayout.prevButton.invalidate()
    }

    /**
     * The presenter calls this when retry is tapped while offline on a test that has files.
     */
    fun showTestOnlineRequired() {
        Notifier.notify(root, R_2.string.tests_online_only_error_text, Notifier.Length.LONG)
    }
}
