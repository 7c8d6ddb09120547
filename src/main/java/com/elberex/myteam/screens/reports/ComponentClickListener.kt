package com.elberex.myteam.screens.reports

import com.elberex.core.data.ComponentData

/**
 * A tap on a row of a report (an employee or a material).
 */
interface ComponentClickListener {
    fun onClickComponent(component: ComponentData)
}
