/*
 * Horizontal adapter for the learning-items row. Every position uses one holder type, inflated
 * from the same material layout and given the shared click listener. Items come from the base
 * adapter's nullable items list.
 */
package com.elberex.profile.screens.dashboard.adapter.learning_items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.R_2
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class LearningItemsAdapter(
    val clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHorizontalAdapter<WidgetListComponentData, ComponentData>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<ComponentData> {
        // attachToRoot is false, so the RecyclerView attaches the inflated view itself.
        return LearningItemsItemHolder(
            LayoutInflater.from(parent.context).inflate(R_2.layout.material_holder_ds, parent, false),
            clickListener
        )
    }

    override fun getItemCount(): Int {
        // A null list shows zero rows.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<ComponentData>, position: Int) {
        // A null items list or a null entry leaves the holder unbound.
        items?.get(position)?.let { item ->
            holder.onBind(item)
        }
    }
}
