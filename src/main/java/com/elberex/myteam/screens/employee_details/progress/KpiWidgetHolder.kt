/*
 * Shows a KPI summary row. The title is the widget name, or a default string when the name is
 * empty. The KPI names are listed in the order in which each KPI appears in infoString. A tap on
 * the title or the widget body reports "kpi" to the presenter. kpiSettings.showBalanceTitle
 * decides the layout: either infoString on one line with the names below it, or the names alone on
 * up to two lines.
 */
package com.elberex.myteam.screens.employee_details.progress

import android.annotation.SuppressLint
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.screens.kpi.dto.KpiInformation
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.screens.android.screen.list.ScreenViewHolder

class KpiWidgetHolder(view: View, presenter: BaseProfileMainPresenter<*, *, *, *, *>) :
	ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

	private val imageContainer by lazy { itemView.findViewById<RelativeLayout>(R_2.id.image_container) }
	private val widgetTitle by lazy { itemView.findViewById<TextView>(R_2.id.widget_title) }
	private val widget by lazy { itemView.findViewById<View>(R_2.id.widget) }
	private val description by lazy { itemView.findViewById<TextView>(R_2.id.description) }
	private val title by lazy { itemView.findViewById<TextView>(R_2.id.title) }

	init {
		// The image container is hidden once, at construction, and this holder never shows it
		// again.
		imageContainer.visibility = View.GONE

		widgetTitle.setOnClickListener {
			(presenter as WidgetClick).onWidgetClick("kpi")
		}
		widget.setOnClickListener {
			(presenter as WidgetClick).onWidgetClick("kpi")
		}
	}

	@SuppressLint("SetTextI18n")
	override fun refreshState(actualData: Widget) {
		widgetTitle.text = if (actualData.name.isEmpty()) {
			itemView.context.getString(R_2.string.myresults_kpi_subsection_title)
		} else actualData.name

		(actualData.data as? KpiInformation)?.let { kpiInformation ->
			val kpisString = StringBuilder()

			// infoString is split on ", " so each piece can be matched to a KPI; for example, "5
			// pcs, 120 rub" gives two pieces at indexes 0 and 1.
			val infoStringList = kpiInformation.infoString.split(", ")

			// Each KPI is sorted by the index of the first piece that contains both its unit and
			// its totalAmount truncated to an Int; for example, unit "rub" with 120.7 matches "120
			// rub" at index 1. A KPI that matches no piece gets -1 and sorts first. Ties keep
			// their original order because sortedBy is stable.
			kpiInformation.kpis.sortedBy {
				infoStringList.indexOfFirst { info ->
					info.contains(it.unit) && info.contains(it.totalAmount.toInt().toString())
				}
			}.forEachIndexed { index, kpi ->
				kpisString.append(kpi.name)
				// The sorted list has the same size as kpis, so this check leaves no separator
				// after the last name.
				if (index != kpiInformation.kpis.size - 1) {
					kpisString.append(", ")
				}
			}

			// A null kpiSettings counts as false and takes the two-line branch. Data that is not
			// KpiInformation skips the whole block, so the title and description keep their
			// earlier text.
			if (kpiInformation.kpiSettings?.showBalanceTitle == true) {
				description.visibility = View.VISIBLE
				title.maxLines = 1
				title.text = kpiInformation.infoString
				description.text = kpisString.toString()
			} else {
				description.visibility = View.GONE
				title.maxLines = 2
				title.text = kpisString.toString()
			}
		}
	}
}
