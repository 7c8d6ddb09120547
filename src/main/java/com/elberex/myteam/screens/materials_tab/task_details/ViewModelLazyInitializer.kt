/*
 * Creates the TaskDetailViewModel for a screen and attaches it with withViewModel before returning
 * it. The screen must be an AndroidScreen, or the cast throws ClassCastException.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel

class ViewModelLazyInitializer(
    private val screen: ElberexScreen,
) : Function0<ElberexViewModel> {

    override fun invoke(): ElberexViewModel {
        val viewModel = kotlin.lazy(
            TaskDetailViewModelInitializer(
                screen as AndroidScreen
            )
        ).value
        screen.withViewModel(viewModel)
        return viewModel
    }
}
