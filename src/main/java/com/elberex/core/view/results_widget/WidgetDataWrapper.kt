package com.elberex.core.view.results_widget

/**
 * The content of the profile actions row: how many favorites the user has.
 */
class WidgetDataWrapper(
    val favoritesCount: Int
) : WidgetData
