/*
 * Shows the competency summary grid on the final details layout. bindView rewires the shared check
 * layout: its previous button becomes a hidden try-again that the presenter reveals with
 * showAgain. Its next button and the custom toolbar's navigation both end via onEndButtonClick,
 * while the finish button and the default toolbar are hidden. Tapping a question forwards its
 * position to the presenter.
 */
package com.elberex.attestation.screens.competencies.competencies_answers_grid

import android.view.View
import android.widget.TextView

import com.elberex.attestation.R_2
import com.elberex.certification.data.answers.Item
import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.certification.widgets.CheckLayout
import com.elberex.certification.widgets.StatusView
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.services.Notifier
import com.elberex.core.string
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.image.ImageHelper

internal class CompetenciesAnswersGridView :
    CertificationAndroidView<CompetenciesAnswersGridView, CompetenciesAnswersGridPresenter>(
        BaseApp.getApplication().assembly.getInstance(ImageHelper::class.java)
    ) {

    override fun getLayoutId(): Int {
        return R_2.layout.screen_attestation_final_details
    }

    private val customCheckLayout by bind<CheckLayout>(R_2.id.custom_check_layout)
    private val titleView by bind<TextView>(R_2.id.title)
    override fun bindView(view: View) {
        super.bindView(view)
        // Starts hidden; showAgain reveals it once answers have loaded.
        with(customCheckLayout.prevButton) {
            onClick { presenter.onAgainClick() }
            active()
            hide()
            style(R_2.style.Button)
            text(context.string(R_2.string.common_try_again_text))
        }
        with(customCheckLayout.nextButton) {
            onClick { presenter.onEndButtonClick() }
            active()
            style(R_2.style.ButtonOutline)
            text(context.string(R_2.string.common_exit_button))
        }
        customCheckLayout.finishButton.hide()
        customCheckLayout.setStatus(CheckLayout.Status.None)
        view.findViewById<View>(R_2.id.certification_layout).background = null
        view.findViewById<View>(R_2.id.toolbar).visibility = View.GONE
        view.findViewById<ElberexToolbar>(R_2.id.custom_toolbar)
            .setNavigationOnClickListener {
                presenter.onEndButtonClick()
            }
        // Calls the base implementation directly, because this class overrides hideCheckLayout
        // with a no-op.
        super.hideCheckLayout()
    }

    override fun isProgressStatusVisible(): Boolean {
        return false
    }

    /**
     * Left empty so calls to it leave the check layout as bindView set it up.
     */
    override fun showCheckLayout() {
        // do nothing
    }

    override fun hideCheckLayout() {
        // do nothing
    }

    /**
     * The selected flag is ignored; any selection opens that question's answer screen.
     */
    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        presenter.onQuestionClick(position)
    }

    override fun setTitle(title: String?) {
        titleView.text = title
    }

    fun showAgain() {
        customCheckLayout.prevButton.show()
        // Requests a redraw after the visibility change.
        customCheckLayout.prevButton.invalidate()
    }

    fun hideAgain() {
        customCheckLayout.prevButton.hide()
        customCheckLayout.prevButton.invalidate()
    }

    fun showNoNetworkToast() {
        // The message comes from the core module's resources, not this module's R_2.
        Notifier.notify(root, com.elberex.core.R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    /** How many of the questions were answered right, out of all. */
    fun showStatusView(correct: Int, total: Int) {
        root.findViewById<StatusView>(R_2.id.status_view).apply {
            visibility = View.VISIBLE
            // The status counts as success only when every question was right: 5 / 5 passes true,
            // 3 / 5 passes false.
            setStatus(correct == total, "$correct / $total")
        }
    }
}
