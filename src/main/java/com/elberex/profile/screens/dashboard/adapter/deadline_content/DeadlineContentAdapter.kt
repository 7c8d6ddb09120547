/*
 * Feeds a horizontal list of component entries into holders that render each one through a
 * material view and report taps to the dashboard listener. The inherited items field holds the
 * list. A null list shows zero rows, and binding skips a row whose entry is null.
 */
package com.elberex.profile.screens.dashboard.adapter.deadline_content

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class DeadlineContentAdapter(val clickListener: DashboardAdapter.WidgetClickListener) :
    CommonWidgetHorizontalAdapter<WidgetListComponentData, ComponentData>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<ComponentData> {
        // Every row uses the same layout, so viewType is not read.
        val view = LayoutInflater.from(parent.context).inflate(R_2.layout.material_holder_ds, parent, false)
        return DeadlineContentItemHolder(view, clickListener)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: CommonWidgetHolder<ComponentData>, position: Int) {
        items?.get(position)?.let {
            holder.onBind(it)
        }
    }
}
