package com.elberex.core.view.results_widget

/**
 * The results line of a profile header: the passed share in percent and the number of materials.
 */
class ProfileResultsWidgetDataItem(
    val percent: Int,
    val count: Int
) : WidgetData
