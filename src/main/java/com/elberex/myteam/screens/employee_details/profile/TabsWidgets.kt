package com.elberex.myteam.screens.employee_details.profile

import com.elberex.core.view.results_widget.ProfileWidgetData
import com.elberex.core.view.results_widget.Widget

/**
 * What a profile screen shows on its two tabs: the progress tab's widgets, the header
 * ([profileWidgetData]) and the data tab's items ([adapterItems]).
 */
class TabsWidgets(
    val widgets: MutableList<Widget>,
    val profileWidgetData: ProfileWidgetData,
    val adapterItems: MutableList<Widget>
) {
    val profile: ProfileWidgetData get() = profileWidgetData
    val progressWidgets: MutableList<Widget> get() = widgets
    val dataWidgets: MutableList<Widget> get() = adapterItems
}
