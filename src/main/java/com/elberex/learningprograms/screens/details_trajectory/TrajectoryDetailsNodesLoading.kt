/*
 * Switches the nodes placeholder into its loading state while nodes are being fetched.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.commonresources.views.EmptyFrameView

internal suspend fun showNodesLoading(nodeEmptyView: EmptyFrameView) {
	nodeEmptyView.setState(EmptyFrameView.State.Loading)
}
