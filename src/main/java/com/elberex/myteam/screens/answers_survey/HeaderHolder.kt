/*
 * Binds the header row of the survey answers list: the row's header component is looked up once,
 * on first use, and each refreshState call hands it the row's ComponentData.
 */
package com.elberex.myteam.screens.answers_survey

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.core.view.SurveyHeaderComponentView
import com.elberex.myteam.R
import com.elberex.screens.android.screen.list.ScreenViewHolder

/**
 * ViewHolder заголовка
 */
internal class HeaderHolder(
    view: View,
    presenter: SurveyAnswersPresenter
) : ScreenViewHolder<ComponentData, SurveyAnswersPresenter>(view, presenter) {

    /**
     * Поле-компонент заголовка
     */
    private val headerComponent by lazy {
        // Looked up in the inflated row layout, so the header layout must contain this id.
        itemView.findViewById<SurveyHeaderComponentView>(R.id.header_component)
    }

    override fun refreshState(actualData: ComponentData) {
        headerComponent.setData(actualData)
    }
}
