/*
 * Adapts the shared swipe-to-delete behaviour to ItemTouchHelper. Flags, swipe handling and
 * drawing all go to one SwipeCallback built from the context and the adapter, so how a row moves
 * and what it deletes is set there. This class adds only the onSwipe signal around it, driven by
 * ItemTouchHelper's selection and clear-view calls.
 */
package com.elberex.tasks.screens.tasks

import android.content.Context
import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.view.adapters.OnDeleteItemHolder
import com.elberex.core.view.adapters.SwipeCallback

/**
 * Swipe-to-delete of the drafts list ([SwipeCallback]) that also tells [onSwipe] when a swipe
 * starts (true) and ends (false), so the host can stop scrolling meanwhile.
 */
internal class TaskSwipeCallback(
    context: Context,
    private val onSwipe: (Boolean) -> Unit,
    adapter: OnDeleteItemHolder
) : ItemTouchHelper.Callback() {

    private val swipe = SwipeCallback(context, adapter)

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        swipe.getMovementFlags(recyclerView, viewHolder)

    /**
     * Returning false means a drag never moves a row, so the list order stays as the adapter has
     * it.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        swipe.onSwiped(viewHolder, direction)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Only the swipe state reports true. An idle state (null holder) or a drag state leaves
        // the host untouched.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) onSwipe(true)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // ItemTouchHelper calls clearView when the interaction with a row and its animation are
        // over. The host therefore gets false after each swipe, and also after any other
        // interaction that reaches this point.
        onSwipe(false)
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
        swipe.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
