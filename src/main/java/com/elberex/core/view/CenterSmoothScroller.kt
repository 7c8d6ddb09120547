package com.elberex.core.view

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Scrolls smoothly until the target item is in the middle of the list.
 */
class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
        (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
}
