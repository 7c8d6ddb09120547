/*
 * Renders the result row for one question. It shows a numbered title stating whether an answer was
 * given and, once judged, whether it was correct along with the score. An optional hint line
 * offers a recommendation or a comment. After applyViewState, the title's selected and activated
 * flags are mirrored on the row and decide which text appears. A tap reports the item with
 * selected set to false.
 */
package com.elberex.certification.widgets.answers.mcq

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.elberex.certification.R_2
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.Result
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import java.util.Locale

class ResultViewHolder(
    view: View,
    listener: SelectionListener<Item>,
) : AnswersViewHolder<Item>(view) {

    private val title: TextView = view.findViewById(R_2.id.title)
    private val index: TextView = view.findViewById(R_2.id.index)
    private val comment: TextView = view.findViewById(R_2.id.comment)

    init {
        // Nothing in this class enables the title again, so the verdict branch in update depends
        // on what applyViewState leaves.
        title.isEnabled = false
        view.setOnClickListener {
            actualItem?.let { listener.onSelect(it, absoluteAdapterPosition, false) }
        }
    }

    override fun update(item: Item) {
        if (item !is Result) return
        applyViewState(title, item.isCorrect)

        itemView.isSelected = title.isSelected
        itemView.isActivated = title.isActivated

        // A recommendation takes priority over a comment when answers are hidden or the answer was
        // wrong; otherwise a comment shows if present, and if neither applies the hint line is
        // hidden.
        if (item.hasRecommendation() && (showAnswerSetting == CertificationSettings.AnswerVisibility.Hidden || !item.isCorrect)) {
            item.status
            comment.setText(R_2.string.common_recommendation_text_lowcase)
            comment.isVisible = true
        } else if (item.hasComment()) {
            comment.setText(R_2.string.common_comment_text)
            comment.isVisible = true
        } else {
            comment.isVisible = false
        }

        if (title.isSelected) {
            if (!title.isEnabled) {
                title.setText(if (title.isActivated) R_2.string.common_interrups_result_correct_button else R_2.string.common_inter_result_not_correct_button)

                // The sign is added only for positive scores, because %d already prints the minus.
                // For example, 2 gives ", +2", -1 gives ", -1" and 0 gives ", 0".
                item.score?.let {
                    title.text =  String.format(Locale.getDefault(), "%s, %s%d", title.text, if (it > 0) "+" else "", it,)
                }
            } else {
                title.setText(R_2.string.common_test_answer_given_text)
            }
        } else {
            title.setText(R_2.string.common_no_answ_result_hint_text)
        }

        // The row number is the adapter position at bind time plus one, so position 0 shows "1.".
        index.text = String.format(Locale.getDefault(), "%d.", absoluteAdapterPosition+1)
    }
}
