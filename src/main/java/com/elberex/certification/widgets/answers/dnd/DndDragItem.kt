package com.elberex.certification.widgets.answers.dnd

import android.widget.TextView
import com.elberex.certification.data.answers.DndAnswer

/**
 * A dragged chip: its view, the answer it carries and the slot it sits in (null in the pool).
 */
class DndDragItem(val view: TextView, val answer: DndAnswer) {
    var container: DndAnswer? = null
}
