/*
 * Horizontal adapter that lists the tests held in its items, inflating one material-component
 * layout per row and giving each holder the click listener. Both the count and the binding read
 * items?.tests, so a null items or tests list shows an empty row list.
 */
package com.elberex.profile.screens.dashboard.adapter.tests

import android.view.LayoutInflater
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.Test
import com.elberex.core.view.results_widget.TestData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

internal class TestsAdapter(val clickListener: DashboardAdapter.WidgetClickListener) : CommonWidgetHorizontalAdapter<TestData, Test>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<Test> {
        val mainView = LayoutInflater.from(parent.context).inflate(R_2.layout.material_holder_ds, parent, false)
        return TestsItemHolder(mainView, clickListener)
    }

    override fun getItemCount(): Int {
        return items?.tests?.size ?: 0
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<Test>, position: Int) {
        // A row is skipped only when items or tests is null; otherwise the position indexes tests
        // directly.
        items?.tests?.get(position)?.let {
            holder.onBind(it)
        }
    }
}
