/*
 * Switches the empty frame into its list state without touching visibility.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.commonresources.views.EmptyFrameView

internal fun showListState(emptyView: EmptyFrameView) {
    emptyView.setState(EmptyFrameView.State.List)
}
