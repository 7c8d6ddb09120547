/*
 * Describes a module built from an id, giving a localized title from the KPI subsection string
 * resource and a placeholder drawable as its icon.
 */
package com.elberex.results.support_services

import android.content.Context

import com.elberex.core.module.ElberexModuleDescription
import com.elberex.results.R_2

internal class KpiModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String {
        return context.getString(R_2.string.myresults_kpi_subsection_title)
    }

    override fun getDrawable(): Int {
        return R_2.drawable.ic_icon_placeholder
    }

}
