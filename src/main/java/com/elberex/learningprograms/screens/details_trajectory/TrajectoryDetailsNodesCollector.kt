/*
 * Submits each node list to the adapter after switching the placeholder to list state. Once the
 * adapter applies the data, it stops the open timer on the first load only, marked by
 * "first_open", and ends and clears a pending back-from-node timing.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.learningprograms.screens.details_trajectory.model.NodeUiModel
import kotlinx.coroutines.flow.FlowCollector

internal class TrajectoryDetailsNodesCollector(
	private val nodeEmptyView: EmptyFrameView,
	private val nodesAdapter: LearningNodesAdapter,
	private val screen: TrajectoryDetailsScreen
) : FlowCollector<List<NodeUiModel>> {
	override suspend fun emit(value: List<NodeUiModel>) {
		nodeEmptyView.setState(EmptyFrameView.State.List)
		nodesAdapter.submitData(value) {
			if (!screen.analyticData.contains("first_open")) {
				screen.analyticTracker.stopTrackOpenTime()
				screen.analyticData.set("first_open", Unit)
			}
			if (screen.analyticData.contains("from_node")) {
				screen.analyticTracker.stopTrackBackFromNodeTime()
				screen.analyticData.remove("from_node")
			}
		}
	}
}
