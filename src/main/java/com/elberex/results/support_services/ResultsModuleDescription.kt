package com.elberex.results.support_services

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription
import com.elberex.results.R_2

/**
 * Side-menu entry of the results module: its icon and default title.
 */
internal class ResultsModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String = context.getString(R_2.string.myresults_section_title)

    override fun getDrawable(): Int = R_2.drawable.ic_drawer_results
}
