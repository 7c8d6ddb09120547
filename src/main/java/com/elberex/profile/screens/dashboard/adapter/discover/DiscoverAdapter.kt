/*
 * Shows the discover entries of one DiscoverData as a horizontal row, each inflated from the
 * discover item layout and bound through DiscoverItemHolder. The row count and the binding both
 * read items.discovers. A missing DiscoverData or discovers list therefore gives an empty row, and
 * a null entry is left unbound.
 */
package com.elberex.profile.screens.dashboard.adapter.discover

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.Discover
import com.elberex.core.view.results_widget.DiscoverData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class DiscoverAdapter(
    val clickListener: DashboardAdapter.WidgetClickListener
) :
    CommonWidgetHorizontalAdapter<DiscoverData, Discover>() {


    /**
     * The type argument is not read, since every row shares one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): CommonWidgetHolder<Discover> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R_2.layout.item_dashboard_discover, parent, false)
        return DiscoverItemHolder(view, clickListener)
    }

    override fun getItemCount(): Int {
        return items?.discovers?.size ?: 0
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<Discover>, position: Int) {
        items?.discovers?.get(position)?.let { holder.onBind(it) }
    }
}
