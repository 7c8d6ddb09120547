/*
 * Binds one question row: a numbered title and a colored status label describing whether and how
 * the question was answered. The click listener set in init reports the bound question and its
 * adapter position to the adapter's listener. refreshState picks one of three statuses. A correct
 * or wrong verdict applies when the question shows answers and is answered. A neutral "answer
 * given" label applies when it is answered under the skip, hidden-visibility or expanded-comment
 * conditions. A "no answer" hint covers everything else.
 */
package com.elberex.certification.screens.questions.base

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elberex.certification.R_2
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.screens.android.screen.list.ScreenViewHolder

class QuestionChooseHolder(
    val answerVisibility: CertificationSettings.AnswerVisibility,
    private val canSkipQuestions: Boolean,
    view: View,
    presenter: CertificationPresenter<*, *, *, *>,
    listener: (Question<*>, position: Int) -> Unit
) : ScreenViewHolder<Question<*>, CertificationPresenter<*, *, *, *>>(view, presenter) {

    init {
        // actualData and absoluteAdapterPosition are read at click time, so the click reports
        // whatever question the holder is bound to when tapped.
        itemView.setOnClickListener {
            listener.invoke(actualData, absoluteAdapterPosition)
        }
    }

    private val title: TextView = itemView.findViewById(R_2.id.question_title)
    private val status: TextView = itemView.findViewById(R_2.id.question_status)

    override fun refreshState(actualData: Question<*>) {
        // The number comes from the adapter position plus one, so position 0 shows 1; no field of
        // the question is used.
        title.text = "${itemView.context.getString(R_2.string.common_question_without_number_singular_text)} ${absoluteAdapterPosition + 1}"

        // Only the first CommentAnswer among the items is used; when there is none this is null
        // and comment?.isExpanded == true is false.
        val comment = actualData.items.find { it is CommentAnswer } as? CommentAnswer

        // The verdict branch applies only when the question itself allows showing answers;
        // answerVisibility then chooses between a correct/wrong verdict and a neutral label.
        if (actualData.isShowAnswers && actualData.isAnswered) {
            when (answerVisibility) {
                // Visible and OnlyFailed are handled the same way here: a correct answer gets the
                // correct colour and any other gets the wrong colour.
                CertificationSettings.AnswerVisibility.Visible,
                CertificationSettings.AnswerVisibility.OnlyFailed -> {
                    if (actualData.isCorrect) {
                        status.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R_2.color.correct
                            )
                        )
                        status.text =
                            itemView.context.getString(R_2.string.common_interrups_result_correct_button)
                    } else {
                        status.setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R_2.color.wrong
                            )
                        )
                        status.text =
                            itemView.context.getString(R_2.string.common_inter_result_not_correct_button)
                    }
                }
                // Hidden shows the same neutral "answer given" label as the next branch, so no
                // verdict is revealed.
                CertificationSettings.AnswerVisibility.Hidden -> {
                    status.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R_2.color.additional
                        )
                    )
                    status.text =
                        itemView.context.getString(R_2.string.common_test_answer_given_text)
                }
            }
        } else if (actualData.isAnswered && (canSkipQuestions || answerVisibility == CertificationSettings.AnswerVisibility.Hidden || comment?.isExpanded == true)) {
            status.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R_2.color.additional
                )
            )
            status.text =
                itemView.context.getString(R_2.string.common_test_answer_given_text)
        } else {
            status.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R_2.color.blackTransparent40
                )
            )
            status.text =
                itemView.context.getString(R_2.string.common_no_answ_result_hint_text)
        }
    }

}
