/*
 * Holds the rows of the survey answers list and picks a holder for each: a header row, an
 * empty-state row or a question row. The list starts empty; showHeader puts a row at index 0 and
 * showAnswers inserts questions after it, so the header must come first. clearItems empties the
 * list before a new load. Each row's type comes from the marker components inside its data.
 */
package com.elberex.myteam.screens.answers_survey

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.EmptyComponent
import com.elberex.core.data.IsHeaderComponent
import com.elberex.core.inflate
import com.elberex.myteam.R
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

internal class SurveyAnswersAdapter(
    presenter: SurveyAnswersPresenter
) : ListAdapter<SurveyAnswersPresenter, ComponentData, ScreenViewHolder<ComponentData, SurveyAnswersPresenter>>(
        presenter
    ) {

    companion object {

        /**
         * Тип заголовка
         */
        const val typeHeader = 1

        /**
         * Тип отсутствия вопросов
         */
        const val typeEmpty = 2
    }

    /**
     * Список с вопросами и их результатами
     */
    private val items: MutableList<ComponentData> = ArrayList()

    override fun getItem(position: Int): ComponentData = items[position]

    public override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int =
        items[position].data.let {
            when {
                // The header marker is checked first, so a row that carries both markers is shown
                // as a header.
                it.get<IsHeaderComponent>() != null -> typeHeader
                it.get<EmptyComponent>() != null -> typeEmpty
                else -> super.getItemViewType(position)
            }
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: SurveyAnswersPresenter
    ): ScreenViewHolder<ComponentData, SurveyAnswersPresenter> {
        // Any type other than the two constants falls through to a question row, including
        // whatever the base class returns.
        return when (type) {
            typeHeader -> HeaderHolder(
                parent.inflate(R.layout.item_survey_answers_header_holder),
                presenter
            )
            typeEmpty -> EmptyHolder(
                parent.inflate(R.layout.item_survey_answers_empty_holder),
                presenter
            )
            else -> QuestionHolder(
                parent.inflate(R.layout.item_survey_answers_question_holder),
                presenter
            )
        }
    }

    /**
     * Отображаем заголовок
     *
     * @param headerComponentData данные для заголовка теста
     */
    fun showHeader(headerComponentData: ComponentData) {
        items.add(0, headerComponentData)
        notifyItemChanged(0)
    }

    /**
     * Отображаем список вопросов
     *
     * @param items список вопросов
     */
    fun showAnswers(items: List<ComponentData>) {
        // Index 1 assumes the header is already at 0; on an empty list this insert throws
        // IndexOutOfBoundsException. With a header present, three questions land at positions 1 to
        // 3.
        this.items.addAll(1, items)
        notifyItemRangeInserted(1, items.size)
    }

    /**
     * Очищаем список вопросов
     */
    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }
}
