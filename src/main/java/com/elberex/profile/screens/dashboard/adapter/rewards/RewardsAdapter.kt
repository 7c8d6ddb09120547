/*
 * Turns the badgesData list of a RewardDataComponent into reward rows, each a RewardsItemHolder
 * inflated from item_reward_component. The item count and the binding both read items?.badgesData.
 * Each holder gets a callback that redraws this whole adapter, so a click on one badge refreshes
 * every visible row.
 */
package com.elberex.profile.screens.dashboard.adapter.rewards

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.profile.R_2
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class RewardsAdapter(
    val clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHorizontalAdapter<RewardDataComponent, ComponentData>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommonWidgetHolder<ComponentData> {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R_2.layout.item_reward_component, parent, false)
        // The lambda captures this adapter, so notifyDataSetChanged rebinds all rows and not just
        // the one that was clicked.
        return RewardsItemHolder(itemView, clickListener) {
            this.notifyDataSetChanged()
        }
    }

    /**
     * Gives 0 while items or its badge list is null, so no rows exist before data is set.
     */
    override fun getItemCount(): Int = items?.badgesData?.size ?: 0

    override fun onBindViewHolder(holder: CommonWidgetHolder<ComponentData>, position: Int) {
        // A null entry at the position is skipped, which leaves the recycled holder showing
        // whatever it was last bound to.
        items?.badgesData?.get(position)?.let {
            holder.onBind(it)
        }
    }
}
