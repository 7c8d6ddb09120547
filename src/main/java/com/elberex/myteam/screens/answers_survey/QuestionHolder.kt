/*
 * Binds one question row: refreshState hands the row's ComponentData to the question component,
 * and a click on that component reports the holder's position to the presenter.
 */
package com.elberex.myteam.screens.answers_survey

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.core.view.SurveyQuestionComponentView
import com.elberex.myteam.R
import com.elberex.screens.android.screen.list.ScreenViewHolder

/**
 * ViewHolder для отдельного вопроса
 */
internal class QuestionHolder(
    view: View,
    presenter: SurveyAnswersPresenter
) : ScreenViewHolder<ComponentData, SurveyAnswersPresenter>(view, presenter) {

    /**
     * Поле-компонент вопроса
     */
    private val questionComponent by lazy {
        itemView.findViewById<SurveyQuestionComponentView>(R.id.question_component)
    }

    init {
        questionComponent.setOnClickListener {
            // The position is read when the click happens, so it counts the header row at index 0;
            // the presenter subtracts one.
            presenter.onQuestionClick(adapterPosition)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        questionComponent.setData(actualData)
    }
}
