/*
 * Screen view for an MCQ interaction, built on the certification question view with the progress
 * status hidden. On top of that base it adds a close icon in the toolbar that can be shown or
 * cleared. It adds two dialogs, one for points earned and one for a wrong answer. It also gives
 * the finish button a "continue" label. Neither dialog can be cancelled, so its continue button is
 * the only way out. That button calls requestFinish before dismissing the dialog.
 */
package com.elberex.learningprograms.screens.interactions.mcq

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.elberex.certification.screens.questions.base.CertificationAndroidView
import com.elberex.certification.widgets.ToolbarView
import com.elberex.certification.widgets.pager.QuestionListener
import com.elberex.core.bind
import com.elberex.core.quantityString
import com.elberex.core.setThrottleFirstClickListener
import com.elberex.core.string
import com.elberex.core.view.image.ImageHelper
import com.elberex.learning_programs.R_2
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject

class ProgramMaterialInteractionMcqAndroidView @Inject constructor(
    imageHelper: ImageHelper
) : CertificationAndroidView<ProgramMaterialInteractionMcqAndroidView, ProgramMaterialInteractionMcqPresenter>(imageHelper),
    QuestionListener, View.OnClickListener {

    private val toolbarView: ToolbarView by bind(R_2.id.toolbar)
    override fun isProgressStatusVisible(): Boolean = false

    /**
     * scores is used twice: it picks the plural form and fills the placeholder. For example, 3
     * selects the plural form for 3 and inserts "3".
     */
    fun showPointsDialog(scores: Int) {
        val view =
            LayoutInflater.from(context).inflate(R_2.layout.dialog_hurray, null, false)
        val dialog = MaterialAlertDialogBuilder(context)
            .setView(view)
            .setCancelable(false)
            .show()

        val scoreText = view.findViewById<TextView>(R_2.id.scores_text)
        scoreText.text = context.quantityString(R_2.plurals.learn_passing_interactive_first_try_text, scores, scores)
        val continueView = view.findViewById<View>(R_2.id.continue_training)
        continueView.setThrottleFirstClickListener {
            requestFinish()
            dialog.dismiss()
        }
    }

    fun showIncorrectPopup(fromMenu: Boolean) {
        // fromMenu only decides which layout is inflated. Both layouts must contain
        // continue_training, because findViewById below expects it to be there.
        @LayoutRes val layoutRes = if (fromMenu) R_2.layout.dialog_incorrect_answer_menu else R_2.layout.dialog_incorrect_answer
        val view = LayoutInflater.from(context)
            .inflate(layoutRes, null, false)
        val dialog = MaterialAlertDialogBuilder(context)
            .setView(view)
            .setCancelable(false)
            .show()

        val continueView = view.findViewById<View>(R_2.id.continue_training)
        continueView.setThrottleFirstClickListener {
            requestFinish()
            dialog.dismiss()
        }
    }

    fun showExitButton() {
        toolbarView.setIconDrawable(
            R_2.drawable.ic_close
        )
    }

    fun hideExitButton() {
        toolbarView.clearIconDrawable()
    }

    /**
     * The label is set after super runs, so this text is the last one applied to the finish
     * button.
     */
    override fun showFinishButton() {
        super.showFinishButton()
        checkLayout.finishButton.text(context.string(R_2.string.common_continue_button))
    }
}
