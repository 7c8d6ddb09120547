package com.elberex.certification.widgets.pager.sequence

import androidx.recyclerview.widget.RecyclerView

/**
 * Asked to start dragging a row, when its handle is touched.
 */
interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
}
