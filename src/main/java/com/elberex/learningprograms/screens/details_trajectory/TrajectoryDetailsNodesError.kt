package com.elberex.learningprograms.screens.details_trajectory

import android.view.View
import com.elberex.commonresources.views.EmptyFrameView

/**
 * On a node loading failure, the placeholder is put into its error state and made visible. Both
 * open timers are cancelled, so no timing is reported for the failed load.
 */
internal suspend fun showNodesError(
    error: Throwable, nodeEmptyView: EmptyFrameView,
    screen: TrajectoryDetailsScreen
) {
    error.printStackTrace()
    nodeEmptyView.setState(EmptyFrameView.State.Error)
    nodeEmptyView.visibility = View.VISIBLE
    screen.analyticTracker.cancelTrackOpenTime()
    screen.analyticTracker.cancelTrackBackFromNodeTime()
}
