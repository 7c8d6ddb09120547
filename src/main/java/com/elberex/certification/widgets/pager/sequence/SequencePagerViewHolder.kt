/*
 * Binds one ordering question: a header adapter with the question info, followed by the draggable
 * answer list, joined in a ConcatAdapter. An ItemTouchHelper performs the drags that the sequence
 * adapter asks for through onStartDrag. update() loads the answers sorted by their stored
 * position, and onSelect forwards answer changes and reports the question to the question
 * listener.
 */
package com.elberex.certification.widgets.pager.sequence

import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.R_2
import com.elberex.certification.data.Question
import com.elberex.certification.data.SequenceQuestion
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.SequenceAnswer
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.answers.sequence.SequenceAdapter
import com.elberex.certification.widgets.answers.sequence.SequenceInfoAdapter
import com.elberex.certification.widgets.pager.QuestionListener

class SequencePagerViewHolder(
    val view: View,
    private val questionListener: QuestionListener?,
    private val listener: SelectionListener<Item>?
) : AnswersViewHolder<Question<*>>(view), SelectionListener<Item>, OnStartDragListener {

    private val list: RecyclerView = view.findViewById(R_2.id.list)
    private var itemQuestion: SequenceQuestion? = null

    private val sequenceAdapter = SequenceAdapter(this, listener)
    private val infoAdapter = SequenceInfoAdapter(listener)
    /**
     * The info header comes first, then the sequence items.
     */
    private val adapter = ConcatAdapter(infoAdapter, sequenceAdapter)
    /**
     * Drag moves are handed to sequenceAdapter through this callback.
     */
    private val callback = SimpleItemTouchHelperCallback(sequenceAdapter)
    private val itemTouchHelper = ItemTouchHelper(callback)

    override fun update(item: Question<*>) {
        list.adapter = adapter

        // Items that are not SequenceAnswer are dropped from the draggable list.
        val data = item.items.filterIsInstance<SequenceAnswer>()
        infoAdapter.setItem(item,
            absoluteAdapterPosition + 1,
            showAnswerSetting,
            showRecommendationSetting)

        // Answers are sorted ascending by position, so the displayed order matches the stored
        // order.
        sequenceAdapter.setItems(items = data.sortedBy { it.position },
            isShowAnswers = isShowAnswers,
            answerSetting = showAnswerSetting,
            isQuestionCorrect = item.isCorrect,
            isQuestionAnswered = item.isAnswered)
        // Called on every update; attaching to the RecyclerView it is already attached to returns
        // early.
        itemTouchHelper.attachToRecyclerView(list)

        // This is null for questions of other types, and onSelect then reports the question as
        // answered.
        itemQuestion = item as? SequenceQuestion
        sequenceAdapter.showAnswers(isShowAnswers)
    }

    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        val actualItem = actualItem ?: return
        listener?.onSelect(item, position, selected)
        val index: Int = absoluteAdapterPosition
        if (item is SequenceAnswer) {
            // The answered flag comes from the last bound question and is true when none is
            // stored.
            questionListener?.onSelect(actualItem, index, itemQuestion?.isAnswered ?: true)
        }
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        // Drags start only for enabled item views; a null holder is ignored.
        if (viewHolder?.itemView?.isEnabled == true) {
            itemTouchHelper.startDrag(viewHolder)
        }
    }

}
