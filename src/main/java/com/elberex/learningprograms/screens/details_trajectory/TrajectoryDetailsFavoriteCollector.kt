/*
 * Forwards each favorite flag from the flow to the screen, which updates the toolbar menu item and
 * the scrolling icon together.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.MenuItem
import android.widget.ImageView
import kotlinx.coroutines.flow.FlowCollector

internal class TrajectoryDetailsFavoriteCollector(
	private val screen: TrajectoryDetailsScreen,
	private val favoriteItem: MenuItem,
	private val favoriteScrollIcon: ImageView
) : FlowCollector<Boolean> {
	override suspend fun emit(value: Boolean) {
		screen.updateIsFavorite(value, favoriteItem, favoriteScrollIcon)
	}
}
