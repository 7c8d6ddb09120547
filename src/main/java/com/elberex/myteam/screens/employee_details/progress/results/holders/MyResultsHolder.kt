/*
 * Hosts the results widget group. It builds a MyResultsAdapter, passes each incoming WidgetList of
 * ResultData straight to it, and reports a click on the whole widget to the presenter.
 */
package com.elberex.myteam.screens.employee_details.progress.results.holders

import android.view.View
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.myteam.screens.employee_details.progress.WidgetGroupHolder
import com.elberex.myteam.screens.employee_details.progress.results.adapter.MyResultsAdapter

open class MyResultsHolder(
        view: View,
        presenter: BaseProfileMainPresenter<*, *, *, *, *>,
        scrollListener: HorizontalScrollListener.ScrollEventListener
): WidgetGroupHolder<MyResultsAdapter, WidgetList<ResultData>>(view, presenter, scrollListener) {
    /**
     * The presenter is cast to WidgetClick, so it must implement that interface or the click
     * throws. The null arguments mark a click on the widget as a whole, while a single card's
     * click also passes its data.
     */
    override fun onWidgetClick() {
        (presenter as WidgetClick).onWidgetClick("results", null, null)
    }

    /**
     * The adapter's setter refreshes the full list on every assignment.
     */
    override fun setItems(items: WidgetList<ResultData>) {
        adapter.items = items
    }

    /**
     * The cast on presenter is redundant, because presenter already has this type.
     */
    override fun createAdapter(): MyResultsAdapter = MyResultsAdapter(presenter as BaseProfileMainPresenter<*, *, *, *, *>)
}
