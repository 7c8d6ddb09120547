package com.elberex.learningprograms.screens.details_trajectory

import android.view.View
import com.elberex.commonresources.views.EmptyFrameView

internal fun showErrorState(emptyView: EmptyFrameView, throwable: Throwable) {
    // The error is logged; the frame is put into its error state and forced visible.
    throwable.printStackTrace()
    emptyView.setState(EmptyFrameView.State.Error)
    emptyView.visibility = View.VISIBLE
}
