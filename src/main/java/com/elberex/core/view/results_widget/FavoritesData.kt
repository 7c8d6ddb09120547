package com.elberex.core.view.results_widget

/**
 * The favorites widget.
 */
class FavoritesData(
    val favorites: List<FavoriteWidgetDto> = emptyList()
) : WidgetData
