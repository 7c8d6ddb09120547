package com.elberex.core.view.results_widget

/**
 * The team widget: the manager's team members.
 */
class MyTeamData(
    val users: Array<User> = emptyArray()
) : WidgetData
