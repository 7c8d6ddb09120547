/*
 * Binds a drag-and-drop question page by showing the title and optional description, then building
 * one row per item in the dnd container while moving each row's right-hand view into a separate
 * answers container. When answers are hidden, the answer views are detached from their slots,
 * shuffled and placed back one per slot. The holder is itself the selection listener for every
 * row: it forwards each selection to the item listener and reports the question to the question
 * listener.
 */
package com.elberex.certification.widgets.pager.dnd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.elberex.certification.R_2
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.DndAnswer
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.answers.dnd.DndViewHolder
import com.elberex.certification.widgets.pager.QuestionListener
import java.util.Stack

class DndPagerViewHolder(
    view: View,
    private val questionListener: QuestionListener?,
    private val listener: SelectionListener<Item>?,
) : AnswersViewHolder<Question<*>>(view), SelectionListener<Item> {
    private val title: TextView = view.findViewById(R_2.id.title)
    private val answersContainer: ViewGroup = view.findViewById(R_2.id.answers_container)
    private val dndContainer: ViewGroup = view.findViewById(R_2.id.dnd_container)
    private val description: TextView = view.findViewById(R_2.id.description)

    private val nestedScroll: NestedScrollView = view.findViewById(R_2.id.nested_scroll)

    private val dndScroller = DndScroller(nestedScroll)

    override fun update(item: Question<*>) {
        title.text = item.title
        if (item.description.isNullOrEmpty()) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
            description.text = item.description
        }
        fillDndContainer(dndContainer, answersContainer, item.items)
    }

    private fun fillDndContainer(container: ViewGroup, answersContainer: ViewGroup, items: List<Item>) {
        // Both containers are cleared before rebuilding, so rows from a previous update do not
        // pile up.
        container.removeAllViews()
        val inflater = LayoutInflater.from(container.context)

        val answers = Stack<TextView>()
        val answersContainers = Stack<ViewGroup>()

        answersContainer.removeAllViews()
        items.forEach {
            val view = inflater.inflate(R_2.layout.item_dnd, container, false)

            // The index is the container's child count before this row is added, so the first item
            // gets 0, the second 1, and so on.
            val holder = DndViewHolder(
                view,
                this,
                container.childCount,
                actualItem?.isCorrect == true,
            )
            // Any item that is not a DndAnswer throws a ClassCastException here.
            holder.setItem(it as DndAnswer, isShowAnswers)
            if (!isShowAnswers) {
                val answerContainerTemp = holder.rightContainer
                val answer = holder.answer

                // Only the answer view leaves its slot, so the slot and answer stacks stay the
                // same length.
                holder.rightContainer.removeView(answer)

                answersContainers.add(answerContainerTemp)
                answers.add(answer)
            }

            // Moving the right view into the answers container keeps rows and right views in two
            // parallel containers in the same order.
            val right = view.findViewById<View>(R_2.id.right)
            val parent = right.parent as ViewGroup
            parent.removeView(right)

            container.addView(view)
            answersContainer.addView(right)
        }
        // When answers are hidden, the detached answer views are redistributed in random order
        if (!isShowAnswers) {
            answers.shuffle()
            // Both stacks get one entry per item, so with 3 items there are 3 slots and 3 pops,
            // and no pop runs on an empty stack.
            for (viewGroup in answersContainers) {
                val answer = answers.pop()
                viewGroup.addView(answer)
            }
        }
    }

    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        // Selections are ignored while no question is bound.
        val actualItem = actualItem ?: return

        listener?.onSelect(item, position, selected)

        val absoluteAdapterPosition = absoluteAdapterPosition
        if (item is DndAnswer) {
            // The question listener gets the whole question and this page's adapter position, not
            // the item's position.
            questionListener?.onSelect(actualItem, absoluteAdapterPosition, item.isAnswered)
        }
    }
}
