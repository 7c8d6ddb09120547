/*
 * Handles a chip dragged over a container. The container is activated while the chip hovers, and a
 * drop moves the chip's view from its old parent to the end of this container. When the drag ends,
 * the chip is shown again.
 */
package com.elberex.certification.widgets.answers.dnd

import android.view.DragEvent
import android.view.View
import android.view.ViewGroup

/**
 * A drop target for chips: a dropped chip is moved into this container, then onDragEnded lets the
 * holder update the answers.
 */
abstract class DndAnswerContainerDragListener : View.OnDragListener {

    abstract fun onDragEnded(item: DndDragItem)

    override fun onDrag(v: View, event: DragEvent): Boolean {
        // Drags that carry no DndDragItem are refused at the start, so this container gets no more
        // events from them.
        val item = event.localState as? DndDragItem ?: return false
        return when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> true
            DragEvent.ACTION_DRAG_ENTERED -> {
                v.isActivated = true
                true
            }
            DragEvent.ACTION_DRAG_EXITED -> {
                v.isActivated = false
                true
            }
            DragEvent.ACTION_DROP -> {
                v.isActivated = false
                // A view can have only one parent, and addView throws for a view that still has
                // one, so the chip is detached from its old parent first.
                val target = v as? ViewGroup ?: return false
                (item.view.parent as? ViewGroup)?.removeView(item.view)
                target.addView(item.view)
                onDragEnded(item)
                true
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                v.isActivated = false
                // DRAG_ENDED reaches every container still listening, so the chip is made visible
                // again whether or not it was dropped anywhere.
                item.view.visibility = View.VISIBLE
                true
            }
            else -> true
        }
    }
}
