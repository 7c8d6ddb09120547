/*
 * Maps answer items to row types and holders, and keeps single- or multiple-choice selection in
 * step with the data. setItems clears the selection and seeds it again from the new items. Every
 * holder reports taps back to this adapter as its SelectionListener. onSelect updates the
 * selection, forwards the event to questionListener and then redraws the rows whose state changed.
 * setMultipleAnswers and setQuestionCorrect take effect only for holders created afterwards,
 * because onCreateViewHolder reads them only while building a holder.
 */
package com.elberex.certification.widgets.answers.mcq

import android.view.ViewGroup
import com.elberex.certification.R_2
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.Result
import com.elberex.certification.data.answers.SequenceAnswer
import com.elberex.certification.data.answers.ToggleAnswer
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.BaseCertificationAdapter
import com.elberex.certification.widgets.answers.EmptyViewHolder
import com.elberex.certification.widgets.answers.SelectionListener

class McqAnswersAdapter(
    private val questionListener: SelectionListener<Item>?,
) : BaseCertificationAdapter<AnswersViewHolder<Item>, Item>(), SelectionListener<Item> {

    private var isQuestionCorrect: Boolean = false
    private var multipleAnswers: Boolean = false

    /**
     * Holders that already exist keep the value they were built with; only newly created rows see
     * the change.
     */
    fun setQuestionCorrect(isQuestionCorrect: Boolean) {
        this.isQuestionCorrect = isQuestionCorrect
    }

    fun setMultipleAnswers(multipleAnswers: Boolean) {
        this.multipleAnswers = multipleAnswers
    }

    override fun getItemViewType(position: Int): Int {
        // A SequenceAnswer gets TYPE_SEQUENCE, but onCreateViewHolder has no case for it, so such
        // rows end up with an EmptyViewHolder.
        return when (items[position]) {
            is McqAnswer -> TYPE_MCQ
            is ImagePreview -> TYPE_IMAGE_PREVIEW
            is CommentAnswer -> TYPE_COMMENT
            is ImageAnswer -> TYPE_IMAGE
            is Result -> TYPE_RESULT
            is SequenceAnswer -> TYPE_SEQUENCE
            else -> super.getItemViewType(position)
        }
    }

    override fun setItems(items: List<Item>) {
        // Clearing comes before the new list so that positions selected in the old list do not
        // carry over onto unrelated items.
        clearSelection()
        super.setItems(items)
        // Every SequenceAnswer counts as selected; a ToggleAnswer counts as selected only when its
        // own flag is set.
        items.forEachIndexed { index: Int, item: Item ->
            when(item) {
                is ToggleAnswer -> if (item.isSelected) setSelected(index, true)
                is SequenceAnswer -> setSelected(index, true)
                else -> {}
            }
        }
    }

    override fun onSelect(item: Item, position: Int, selected: Boolean) {
        // The state is read before any change so that the final redraw happens only when this
        // row's selection actually flipped.
        val wasSelected = isSelected(position)
        // Selection changes only while answers are enabled and only for toggle items, but
        // questionListener still hears every tap.
        if (isAnswersEnabled && item is ToggleAnswer) {
            if (selected && !multipleAnswers) {
                // In single mode, rows that were selected are captured before clearing so they can
                // be redrawn as unselected. For example, with row 1 selected and a tap on row 3,
                // row 1 is redrawn here and row 3 is redrawn below.
                val selection = selectedItems
                clearSelection()
                selection.forEach {
                    if (position != it) notifyItemChanged(it)
                }
            }
            setSelected(position, selected)
        }
        questionListener?.onSelect(item, position, selected)
        // Comment rows are never redrawn from here, even when their selection changed.
        if (wasSelected != selected && item !is CommentAnswer) {
            notifyItemChanged(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswersViewHolder<Item> {
        when (viewType) {
            TYPE_MCQ -> return McqViewHolder(
                view = parent.inflate(if (multipleAnswers) R_2.layout.item_mcq_multiple else R_2.layout.item_mcq),
                listener = this,
                isQuestionCorrect = isQuestionCorrect
            )
            TYPE_IMAGE_PREVIEW -> return ImagePreviewViewHolder(
                view = parent.inflate(R_2.layout.item_image_preview),
                listener = this
            )
            TYPE_COMMENT -> return CommentViewHolder(parent.inflate(R_2.layout.item_comment), this)
            TYPE_IMAGE -> return ImageViewHolder(
                parent.inflate(if (multipleAnswers) R_2.layout.item_image_multiple else R_2.layout.item_image),
                this,
                isQuestionCorrect
            )
            TYPE_RESULT -> return ResultViewHolder(
                view = parent.inflate(R_2.layout.item_result),
                listener = this
            )
        }
        // Any other view type, including TYPE_SEQUENCE, gets an empty holder.
        return EmptyViewHolder<Item>(parent.context)
    }

    companion object {
        const val TYPE_MCQ = 1
        const val TYPE_IMAGE_PREVIEW = 2
        const val TYPE_COMMENT = 3
        const val TYPE_IMAGE = 4
        const val TYPE_RESULT = 5
        const val TYPE_SEQUENCE = 6
    }
}
