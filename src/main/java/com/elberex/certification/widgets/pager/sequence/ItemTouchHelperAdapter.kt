package com.elberex.certification.widgets.pager.sequence

/**
 * An adapter whose rows are moved by dragging.
 */
interface ItemTouchHelperAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onItemDismiss(position: Int)
}
