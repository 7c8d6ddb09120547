/*
 * Presenter for the month-focus details list. It is created through injection with no dependencies
 * and uses the shared base router. It also acts as the row-click and chip listener for the list,
 * and a row click runs an empty body.
 */
package com.elberex.myteam.screens.employee_details.progress.month_focus_details

import com.elberex.core.data.ComponentData
import com.elberex.core.screens.BaseRouter
import com.elberex.core.view.adapters.rows.RowClickListener
import com.elberex.core.view.adapters.tags.ChipListener
import com.elberex.screens.android.screen.list.ListPresenter

import javax.inject.Inject

class MonthFocusDetailsPresenter @Inject constructor() :
    ListPresenter<BaseRouter,
            MonthFocusDetailsView,
            MonthFocusDetailsInteractor,
            MonthFocusDetailsScreenArguments>(),
    RowClickListener,
    ChipListener {
    override fun onComponentClick(item: ComponentData, argument: String?) {

    }

    override fun onTagClick(tagData: ComponentData) {
        TODO("not implemented")
    }

}
