/*
 * Binds one drag-and-drop question row made of a title, a draggable answer label and two drop
 * zones. Touching the label starts a drag whose payload is the DndDragItem built in update, so the
 * payload is null until the first update. A drop on the left zone ties the dragged item to this
 * row's answer and reports a selection. A drop on the right zone unties it and reports a
 * deselection. In review mode, update moves the label back to the left zone and shows the user's
 * answer.
 */
package com.elberex.certification.widgets.answers.dnd

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.certification.R_2
import com.elberex.certification.data.answers.DndAnswer
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener

internal class DndViewHolder(
        view: View,
        listener: SelectionListener<Item>?,
        private val positionIndex: Int,
        private val isQuestionCorrect: Boolean) : AnswersViewHolder<DndAnswer>(view) {

    private val question: TextView = view.findViewById(R_2.id.title)
    val answer: TextView = view.findViewById(R_2.id.answer)
    val leftContainer: ViewGroup = view.findViewById(R_2.id.left)
    val rightContainer: ViewGroup = view.findViewById(R_2.id.right)

    private var dragContent: DndDragItem? = null

init {
    leftContainer.setOnDragListener(object : DndAnswerContainerDragListener() {
        override fun onDragEnded(item: DndDragItem) {
            actualItem?.let { const ->
                item.container?.userAnswer = null
                item.container = actualItem
                const.userAnswer = item.answer.answer
                listener?.onSelect(const, positionIndex, true)
            }
        }
    })

    // Dropping on the right container detaches the answer from its slot
    rightContainer.setOnDragListener(object : DndAnswerContainerDragListener() {
        override fun onDragEnded(item: DndDragItem) {
            item.container?.let { container ->
                container.userAnswer = null
                item.container = null
                listener?.onSelect(container, positionIndex, false)
            }
        }
    })

    answer.setOnTouchListener(object : DndInitialTouchListener() {
        override fun getDragContent(): DndDragItem? {
            return dragContent
        }
    })
}


    override fun update(item: DndAnswer) {
        dragContent = DndDragItem(answer, item)
        applyViewState(answer, isQuestionCorrect)
        question.text = item.question

        if (isShowAnswers) {
            rightContainer.removeAllViews()
            // The drag listeners may have left the label in another container. It must be detached
            // first, because addView throws if the view still has a parent.
            if (answer.parent !== leftContainer) {
                (answer.parent as? ViewGroup)?.removeView(answer)
                leftContainer.addView(answer)
            }
            answer.text = item.userAnswer
        } else {
            answer.text = item.answer
        }
    }
}
