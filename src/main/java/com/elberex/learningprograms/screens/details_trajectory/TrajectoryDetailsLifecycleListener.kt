/*
 * On each show, starts the back-from-node timer when analytic data carries "from_node"; the nodes
 * collector later stops it.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.screens.Screen

class TrajectoryDetailsLifecycleListener(
	private val screen: TrajectoryDetailsScreen
) : Screen.LifecycleListener {
	override fun onShowed() {
		super.onShowed()
		if (screen.analyticData.contains("from_node")) {
			screen.analyticTracker.startTrackBackFromNodeTime()
		}
	}
}
