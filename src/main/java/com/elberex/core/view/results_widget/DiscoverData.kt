package com.elberex.core.view.results_widget

/**
 * The discover widget.
 */
class DiscoverData(
    val discovers: Array<Discover> = emptyArray()
) : WidgetData
