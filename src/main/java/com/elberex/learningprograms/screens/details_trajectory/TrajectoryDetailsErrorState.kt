package com.elberex.learningprograms.screens.details_trajectory

import android.view.View
import com.elberex.commonresources.views.EmptyFrameView

internal fun showErrorState(emptyView: EmptyFrameView, throwable: Throwable) {
    // The error is only logged here; the frame shows its list state and is forced visible.
    throwable.printStackTrace()
    emptyView.setState(EmptyFrameView.State.List)
    emptyView.visibility = View.VISIBLE
}
