/*
 * Makes messages of the given view types pullable to the left in a RecyclerView, and fires the
 * callback once per completed pull instead of letting the row be swiped away. Drawing clamps the
 * offset to a quarter of the list's width. While the finger is down, triggered records whether the
 * pull has reached 80% of that limit. Once the finger lifts, a set flag fires onSwipe and is
 * cleared.
 */
package com.elberex.core.view.touch_helpers

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe-to-reply for message lists: a message of one of [viewTypes] can be pulled to the left
 * by a limited distance; letting it go past the threshold calls [onSwipe], and the message
 * springs back.
 */
class MessageSwipeController(
    private val viewTypes: Array<Int>,
    private val onSwipe: (RecyclerView.ViewHolder) -> Unit
) : ItemTouchHelper.Callback() {

    private var swipeBack = false
    private var triggered = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder.itemViewType in viewTypes) makeMovementFlags(0, ItemTouchHelper.LEFT) else 0

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    /**
     * After a swipe has been drawn, returning 0 once gives ItemTouchHelper no direction to finish
     * the swipe in, so the released row returns instead of leaving the list.
     */
    override fun convertToAbsoluteDirection(flags: Int, layoutDirection: Int): Int {
        if (swipeBack) {
            swipeBack = false
            return 0
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val limit = recyclerView.width / 4f
        val shift = dX.coerceIn(-limit, 0f)
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            swipeBack = true
            if (isCurrentlyActive) {
                // For example, on a 1000 px wide list the limit is 250 px, so the pull counts once
                // the row is at -200 px or further.
                triggered = shift <= -limit * 0.8f
            } else if (triggered) {
                triggered = false
                onSwipe(viewHolder)
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, shift, dY, actionState, isCurrentlyActive)
    }
}
