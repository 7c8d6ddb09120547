package com.elberex.certification.widgets.answers.dnd

import android.annotation.SuppressLint
import android.content.ClipData
import android.view.MotionEvent
import android.view.View

/**
 * Starts dragging a chip when it is touched; the drag carries getDragContent as its local state.
 */
abstract class DndInitialTouchListener : View.OnTouchListener {

    abstract fun getDragContent(): DndDragItem?

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_DOWN || !v.isEnabled) return false
        val content = getDragContent() ?: return false
        val started = v.startDragAndDrop(ClipData.newPlainText("", ""), View.DragShadowBuilder(v), content, 0)
        if (started) v.visibility = View.INVISIBLE
        return started
    }
}
