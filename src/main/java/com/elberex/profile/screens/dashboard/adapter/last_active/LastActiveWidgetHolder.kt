/*
 * Shows the lastActive text of a LastActiveData item in the widget's title view.
 */
package com.elberex.profile.screens.dashboard.adapter.last_active

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.LastActiveData
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class LastActiveWidgetHolder(view: View, listener: DashboardAdapter.WidgetClickListener) : CommonWidgetHolder<WidgetData>(view) {
    private val widgetTitle by lazy {
        itemView.findViewById<TextView>(R_2.id.widget_title)
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)
        // The safe cast yields null for any other WidgetData, so binding one changes nothing
        // beyond the base onBind.
        val lastActiveData = actualData as? LastActiveData
        if (lastActiveData != null) {
            widgetTitle.text = lastActiveData.lastActive
        }
    }
}
