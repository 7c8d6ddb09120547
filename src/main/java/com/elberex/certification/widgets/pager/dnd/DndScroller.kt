/*
 * Scrolls the wrapped NestedScrollView while a drag hovers near its top or bottom edge. The
 * listener is attached once, at construction.
 */
package com.elberex.certification.widgets.pager.dnd

import android.view.DragEvent
import androidx.core.widget.NestedScrollView

/**
 * Scrolls the page while a chip is dragged near its top or bottom edge.
 */
class DndScroller(private val scrollView: NestedScrollView) {

    init {
        scrollView.setOnDragListener { v, event ->
            if (event.action == DragEvent.ACTION_DRAG_LOCATION) {
                // The edge band is a sixth of the height. For a 1200 px view it is 200 px, so y
                // below 200 scrolls up 40 px and y above 1000 scrolls down 40 px.
                val edge = v.height / EDGE_PART
                when {
                    event.y < edge -> scrollView.smoothScrollBy(0, -STEP)
                    event.y > v.height - edge -> scrollView.smoothScrollBy(0, STEP)
                }
            }
            // Returning true for every event keeps this view receiving the drag's later location
            // events.
            true
        }
    }

    private companion object {
        const val EDGE_PART = 6
        const val STEP = 40
    }
}
