/*
 * Adapts the generic widget group holder to tests. A click on the group sends the presenter a
 * "test" widget click with no id. setItems pushes TestData's array into the TestsAdapter, which
 * createAdapter builds around the same presenter.
 */
package com.elberex.myteam.screens.employee_details.progress.tests

import android.view.View
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.TestData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.myteam.screens.employee_details.progress.WidgetGroupHolder

class TestsHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<TestsAdapter, TestData>(view, presenter, scrollListener) {

    override fun onWidgetClick() {
        (presenter as WidgetClick).onWidgetClick("test", null, null)
    }

    override fun setItems(items: TestData) {
        adapter.tests = items.tests
    }

    override fun createAdapter(): TestsAdapter =
        TestsAdapter(presenter as BaseProfileMainPresenter<*, *, *, *, *>)
}
