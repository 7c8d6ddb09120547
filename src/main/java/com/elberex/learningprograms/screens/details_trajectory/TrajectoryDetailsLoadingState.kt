/*
 * Puts the empty frame into its loading state and leaves its visibility as it is.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.commonresources.views.EmptyFrameView

internal fun showLoadingState(emptyView: EmptyFrameView) {
    emptyView.setState(EmptyFrameView.State.Loading)
}
