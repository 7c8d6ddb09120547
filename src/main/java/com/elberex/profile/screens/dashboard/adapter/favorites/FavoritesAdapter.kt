/*
 * Lists favorite component entries horizontally and lets a holder remove its own entry. Each
 * holder gets a callback that deletes the entry at the reported position from the inherited items
 * list and then calls notifyItemRemoved. That notification also reaches adapter observers, such as
 * the one FavoritesWidgetHolder registers.
 */
package com.elberex.profile.screens.dashboard.adapter.favorites

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class FavoritesAdapter(
    val listener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHorizontalAdapter<WidgetListComponentData, ComponentData>() {

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): CommonWidgetHolder<ComponentData> {
        val view = LayoutInflater.from(parent.context).inflate(R_2.layout.material_holder_ds, parent, false)
        // Drops the item at the position reported by the holder
        return FavoritesItemHolder(view, listener) { pos ->
            items?.removeAt(pos)
            // The entry is removed from the list before the notification, so getItemCount already
            // returns the smaller count when RecyclerView reacts.
            notifyItemRemoved(pos)
        }
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<ComponentData>, position: Int) {
        items?.get(position)?.let(holder::onBind)
    }

}
