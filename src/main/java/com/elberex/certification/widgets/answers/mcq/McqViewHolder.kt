/*
 * Shows one multiple-choice answer as a tappable text row. A tap flips the selection, writes it
 * into the McqAnswer and reports it with the row's current position. update copies the holder's
 * selection into the item, then sets the text and styling.
 */
package com.elberex.certification.widgets.answers.mcq

import android.view.View
import android.widget.TextView
import com.elberex.certification.R_2
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener

class McqViewHolder(
    view: View,
    listener: SelectionListener<Item>,
    private val isQuestionCorrect: Boolean,
) : AnswersViewHolder<Item>(view) {

    private val answer: TextView = view.findViewById(R_2.id.title)

    init {
        answer.setOnClickListener {
            // A tap assumes the bound item is an McqAnswer.
            val answer = (actualItem as McqAnswer)
            answer.setSelected(!isSelected)
            // Both reads of isSelected happen before the listener runs, so the item and the
            // listener receive the same value.
            listener.onSelect(answer, absoluteAdapterPosition, !isSelected)
        }
    }

    override fun update(item: Item) {
        if (item is McqAnswer) with(item) {
            setSelected(this@McqViewHolder.isSelected)
            this@McqViewHolder.answer.text = this.answer
            applyViewState(this@McqViewHolder.answer, isQuestionCorrect)
        }
    }
}
