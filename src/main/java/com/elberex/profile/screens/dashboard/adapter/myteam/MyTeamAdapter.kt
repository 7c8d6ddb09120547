/*
 * Supplies the team widget's horizontal list of users. Both the item count and the binding read
 * the users list from getItems(). Each row is inflated from item_myteam_user into a
 * MyTeamItemHolder that shares the adapter's click listener.
 */
package com.elberex.profile.screens.dashboard.adapter.myteam

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.MyTeamData
import com.elberex.core.view.results_widget.User
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class MyTeamAdapter(
        val clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHorizontalAdapter<MyTeamData, User>() {


    /**
     * A null data object or a null users list gives zero rows, so binding is never attempted.
     */
    override fun getItemCount(): Int = getItems()?.users?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<User> {
        val view = LayoutInflater.from(parent.context).inflate(R_2.layout.item_myteam_user, parent, false)
        return MyTeamItemHolder(view, clickListener)
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<User>, position: Int) {
        // A null entry at this position leaves the holder unbound, so it keeps whatever it showed
        // before.
        getItems()?.users?.get(position)?.let { holder.onBind(it) }
    }

}
