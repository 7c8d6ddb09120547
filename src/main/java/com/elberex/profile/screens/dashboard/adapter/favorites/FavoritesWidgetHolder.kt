/*
 * Hosts the favorites widget on the dashboard. It creates a FavoritesAdapter for its horizontal
 * list and feeds that adapter the WidgetListComponentData from each bind. A tap on the widget as a
 * whole is reported under "favorites" with no id and no payload.
 */
package com.elberex.profile.screens.dashboard.adapter.favorites

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.WidgetGroupHolder

class FavoritesWidgetHolder(
    view: View, clickListener: DashboardAdapter.WidgetClickListener,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<WidgetListComponentData, ComponentData>(view, clickListener, scrollListener) {

    val list: RecyclerView = view.findViewById(R_2.id.list)

    override fun onWidgetClick() {
        clickListener.onWidgetClick("favorites", null, null)
    }

    override fun setItems(items: WidgetListComponentData) {
        adapter.setData(items)
    }

    override fun onBind(actualData: WidgetData, title: String) {
        super.onBind(actualData, title)
        // Data of any other WidgetData type is not passed on, so the adapter keeps whatever items
        // it had before.
        if (actualData is WidgetListComponentData) {
            setItems(actualData)
        }
    }

    override fun createAdapter(): FavoritesAdapter {
        return FavoritesAdapter(clickListener).apply {
            // The observer runs after each notifyItemRemoved sent by the holder callback. It
            // checks the adapter's remaining count, so removing the only favorite of one leaves 0
            // and sets the list to GONE.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Hides the list once the last favorite is removed
                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    if (this@apply.itemCount == 0) {
                        list.visibility = View.GONE
                    }
                }
            })
        }
    }
}
