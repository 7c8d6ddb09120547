/*
 * Supplies the rows of a question-picker list and creates a QuestionChooseHolder for each row.
 * Each holder gets the answer-visibility setting, the skip flag and the click listener. The list
 * is replaced as a whole through data, and each replacement redraws every row.
 */
package com.elberex.certification.screens.questions.base

import android.view.ViewGroup

import com.elberex.certification.R_2
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class QuestionChooseAdapter(
    presenter: CertificationPresenter<*, *, *, *>,
    val isShowAnswers: CertificationSettings.AnswerVisibility,
    private val canSkipQuestions: Boolean,
    val listener: (Question<*>, position: Int) -> Unit
) : ListAdapter<CertificationPresenter<*, *, *, *>, Question<*>, ScreenViewHolder<Question<*>, CertificationPresenter<*, *, *, *>>>(
    presenter
) {

    /**
     * Every assignment calls notifyDataSetChanged, so all visible rows rebind and their
     * position-based numbers stay in step with the new list.
     */
    var data: List<Question<*>> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(
        parent: ViewGroup?,
        type: Int, presenter: CertificationPresenter<*, *, *, *>
    ): ScreenViewHolder<Question<*>, CertificationPresenter<*, *, *, *>> {
        return QuestionChooseHolder(
            isShowAnswers,
            canSkipQuestions,
            inflateView(parent, R_2.layout.item_choose_question),
            presenter,
            listener
        )
    }

    /**
     * Indexes data directly, so positions must lie in 0 until data.size, the range getItemCount
     * reports.
     */
    override fun getItem(position: Int): Question<*> = data[position]

    override fun getItemCount(): Int = data.size
}
