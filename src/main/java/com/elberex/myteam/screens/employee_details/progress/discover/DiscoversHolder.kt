/*
 * Hosts the horizontally scrolling group of discover cards in an employee progress screen. The
 * WidgetGroupHolder base gets its adapter from createAdapter and passes DiscoverData to setItems,
 * which hands the discovers array to DashboardDiscoverAdapter. A tap on the widget as a whole goes
 * to the presenter under the "discover" key, with no id and no arguments, and the presenter must
 * implement WidgetClick or the cast throws.
 */
package com.elberex.myteam.screens.employee_details.progress.discover

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.R_2
import com.elberex.core.dimen
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.decorators.SpaceItemDecoration
import com.elberex.core.view.results_widget.DiscoverData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.myteam.screens.employee_details.progress.WidgetGroupHolder
import com.elberex.myteam.screens.employee_details.progress.discover.adapter.DashboardDiscoverAdapter

class DiscoversHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<DashboardDiscoverAdapter, DiscoverData>(view, presenter, scrollListener) {

    private val list by lazy { itemView.findViewById<RecyclerView>(R_2.id.list) }

    init {
        // The decoration is added once, when the holder is built; adding it on each setItems call
        // would stack decorations and widen the gaps every time.
        list.addItemDecoration(SpaceItemDecoration(dimen(R_2.dimen.discover_card_space)))
    }

    override fun onWidgetClick() {
        (presenter as WidgetClick).onWidgetClick("discover", null, null)
    }

    override fun setItems(items: DiscoverData) {
        adapter.items = items.discovers
    }

    override fun createAdapter(): DashboardDiscoverAdapter {
        return DashboardDiscoverAdapter(presenter as BaseProfileMainPresenter<*, *, *, *, *>)
    }
}
