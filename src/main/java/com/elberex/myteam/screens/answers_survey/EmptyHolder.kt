package com.elberex.myteam.screens.answers_survey

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.screens.android.screen.list.ScreenViewHolder

/**
 * The row under the header when the employee gave no answers: its layout says so, it shows no
 * data.
 */
internal class EmptyHolder(
    view: View,
    presenter: SurveyAnswersPresenter
) : ScreenViewHolder<ComponentData, SurveyAnswersPresenter>(view, presenter) {

    override fun refreshState(actualData: ComponentData) = Unit
}
