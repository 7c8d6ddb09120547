package com.elberex.core.view.results_widget

/**
 * The discover widget.
 */
class DiscoverData(
    val discovers: List<Discover> = emptyList()
) : WidgetData
