/*
 * Binds a dashboard KPI card: its header text comes from a string resource, and when the bound
 * data is KpiInformation its KPI names are joined into one comma-separated line. The click
 * handlers are set once in init and always report the same "kpi" event, whatever item is bound.
 * onBind only rewrites text, visibility and line limits.
 */
package com.elberex.profile.screens.dashboard.adapter.kpi

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.screens.kpi.dto.KpiInformation
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class KpiWidgetHolder(view: View, val listener: DashboardAdapter.WidgetClickListener) : CommonWidgetHolder<WidgetData>(view) {
    private val imageContainer by lazy {
        itemView.findViewById<RelativeLayout>(R_2.id.image_container)
    }

    private val widgetTitle by lazy {
        itemView.findViewById<TextView>(R_2.id.widget_title)
    }

    private val widget by lazy {
        itemView.findViewById<View>(R_2.id.widget)
    }

    private val description by lazy {
        itemView.findViewById<TextView>(R_2.id.description)
    }

    private val title by lazy {
        itemView.findViewById<TextView>(R_2.id.title)
    }

    /**
     * Reading each lazy view here resolves it at construction. The image area is hidden for every
     * KPI card, and both the header and the card body send the same "kpi" click with no id and no
     * payload.
     */
    init {
        imageContainer.visibility = View.GONE
        widgetTitle.setOnClickListener {
            listener.onWidgetClick("kpi", null, null)
        }
        widget.setOnClickListener {
            listener.onWidgetClick("kpi", null, null)
        }
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)
        widgetTitle.text = itemView.context.getString(R_2.string.myresults_kpi_subsection_title)
        // Other WidgetData types leave the title and description as they were before this binding.
        if (actualData is KpiInformation) {
            val stringBuilder = StringBuilder()
            // Names missing from the info string get index -1 and sort first, and sortedBy keeps
            // list order for ties. Example: info "B, A" with kpis A, B, C gives indexes 1, 0 and
            // -1, so the text is "C, B, A".
            val strings = actualData.infoString.split(", ")
            // Categories are listed in the order they appear in the info string
            actualData.kpis.sortedBy { strings.indexOf(it.name) }.forEachIndexed { index, kpiInfo ->
                stringBuilder.append(kpiInfo.name)
                // The sorted list has the same size as kpis, so the separator is skipped only
                // after the last name.
                if (index != actualData.kpis.size - 1) {
                    stringBuilder.append(", ")
                }
            }

            // A null kpiSettings or a null showBalanceTitle counts as false. When it is true, the
            // info string becomes a one-line title with the joined names below it. Otherwise the
            // joined names fill a title of up to two lines and the description is hidden.
            if (actualData.kpiSettings?.showBalanceTitle == true) {
                description.visibility = View.VISIBLE
                title.maxLines = 1
                title.text = actualData.infoString
                description.text = stringBuilder.toString()
            } else {
                description.visibility = View.GONE
                title.maxLines = 2
                title.text = stringBuilder.toString()
            }
        }
    }
}
