/*
 * Shows the answers of a sequence question as a list the user reorders by dragging, and keeps each
 * SequenceAnswer's currentOrder equal to its list position. setItems loads the answers and the
 * question flags. onBindViewHolder passes those flags to each SequenceItemHolder. onItemMove,
 * called through ItemTouchHelperAdapter, moves an entry in items, and the drag handle hands its
 * holder to OnStartDragListener to begin the drag. While answers are shown, the holder hides the
 * handle and sets the row's enabled, selected and activated states from the AnswerVisibility
 * setting.
 */
package com.elberex.certification.widgets.answers.sequence

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elberex.certification.R_2
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.SequenceAnswer
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.pager.sequence.ItemTouchHelperAdapter
import com.elberex.certification.widgets.pager.sequence.OnStartDragListener
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.gone
import com.elberex.core.setImage
import com.elberex.core.visible
import com.google.android.material.imageview.ShapeableImageView

import java.util.Collections

class SequenceAdapter(
    val dragListener: OnStartDragListener,
    val selectionListener: SelectionListener<Item>?
) : RecyclerView.Adapter<SequenceAdapter.SequenceItemHolder>(),
    ItemTouchHelperAdapter {
    /**
     * Backing list in display order, where index i is the answer at adapter position i. It is
     * public and mutable, so a direct change here is not redrawn until a notify call.
     */
    val items = mutableListOf<SequenceAnswer>()
    /**
     * Question-level state that is copied into every holder on bind. setItems and showAnswers
     * change it in this class, and both of them redraw all rows.
     */
    var isShowAnswers: Boolean = false
    var answerSetting: CertificationSettings.AnswerVisibility =
        CertificationSettings.AnswerVisibility.Hidden
    var isQuestionCorrect: Boolean = false
    var isQuestionAnswered: Boolean = false

    fun setItems(
        items: List<SequenceAnswer>,
        isShowAnswers: Boolean,
        answerSetting: CertificationSettings.AnswerVisibility,
        isQuestionCorrect: Boolean,
        isQuestionAnswered: Boolean
    ) {
        // Stamps the incoming answers with their starting order before they are copied, so answers
        // [a, b, c] get currentOrder 0, 1 and 2 before any row is bound.
        items.forEachIndexed { index, sequenceAnswer ->
            sequenceAnswer.currentOrder = index
        }
        // The list is copied, but the SequenceAnswer objects are shared with the caller, so a
        // later currentOrder change is also seen through the caller's objects.
        this.items.clear()
        this.items.addAll(items)
        this.isShowAnswers = isShowAnswers
        this.answerSetting = answerSetting
        this.isQuestionCorrect = isQuestionCorrect
        this.isQuestionAnswered = isQuestionAnswered
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SequenceItemHolder = SequenceItemHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(
                R_2.layout.item_sequence,
                parent,
                false
            ),
        selectionListener
    ).apply {
        // Touching the handle starts dragging the item
        handle.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                dragListener.onStartDrag(this)
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            false
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SequenceItemHolder, position: Int) {
        // Restamps the order on every bind, so a row whose position has changed gets its
        // currentOrder corrected when it is bound.
        items[position].currentOrder = position
        holder.isQuestionCorrect = isQuestionCorrect
        holder.isQuestionAnswered = isQuestionAnswered
        holder.setItem(
            items[position],
            isShowAnswers,
            answerSetting,
            false
        )
    }

    /**
     * Moves the entry through a chain of adjacent swaps, so the rows in between shift by one.
     * Example: fromPosition 1 and toPosition 3 swap (1,2) and then (2,3), which turns [a,b,c,d]
     * into [a,c,d,b].
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            // Moving up runs the same chain the other way: from 3 to 1 swaps (3,2) and then (2,1),
            // which turns [a,b,c,d] into [a,d,b,c].
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        // Only the entries now at toPosition and fromPosition are restamped here. Any other
        // entry's currentOrder changes only when onBindViewHolder or setItems runs.
        items[toPosition].currentOrder = toPosition
        items[fromPosition].currentOrder = fromPosition
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Redraws every row only when the flag actually changes. A repeated call with the same value
     * does nothing.
     */
    fun showAnswers(show: Boolean) {
        if (isShowAnswers != show) {
            isShowAnswers = show
            notifyDataSetChanged()
        }
    }

    override fun onItemDismiss(position: Int) {
    }

    /**
     * onBindViewHolder sets isQuestionCorrect and isQuestionAnswered on the holder before it calls
     * setItem.
     */
    class SequenceItemHolder(
        view: View,
        val selectionListener: SelectionListener<Item>?,
    ) : AnswersViewHolder<SequenceAnswer>(view) {

        private val answer: TextView = view.findViewById(R_2.id.title)
        private val imageContainer: View = view.findViewById(R_2.id.image_container)
        private val image: ShapeableImageView = view.findViewById(R_2.id.image)
        val handle: View = view.findViewById(R_2.id.handle)

        var isQuestionCorrect = false
        var isQuestionAnswered = false

        /**
         * Set from the last bound item that had an image, and sent to the listener when the
         * thumbnail is tapped.
         */
        private var imagePreview: ImagePreview? = null

        init {
            image.setOnClickListener {
                imagePreview?.let {
                    // Forwards the preview with index 0 and true. Nothing happens when no listener
                    // was given or no image has been bound.
                    selectionListener?.onSelect(it, 0, true)
                }
            }
        }

        override fun update(item: SequenceAnswer) {
            item.apply {
                // The title view is shown only when the answer has text, and it is hidden
                // otherwise.
                answer?.let {
                    this@SequenceItemHolder.answer.visible()
                    this@SequenceItemHolder.answer.text = it
                } ?: run {
                    this@SequenceItemHolder.answer.gone()
                }
                image?.let {
                    imagePreview = ImagePreview(it)
                    imageContainer.visible()
                    // Loads the small variant of the image. A missing variant gives an empty url
                    // and a size of 0.
                    this@SequenceItemHolder.image.setImage(ImageModel(FileModel(
                        url = it.small?.url.orEmpty(),
                        size = it.small?.size ?: 0
                    )))
                } ?: run {
                    imageContainer.gone()
                }
            }

            // The drag handle is hidden while answers are shown, which leaves no way to start a
            // drag from this row.
            if (isShowAnswers) {
                handle.gone()
            } else {
                handle.visible()
            }

            // isAnswered is passed as true only while answers are shown and this item was
            // answered.
            itemView.applyViewState(
                isQuestionAnswered = isQuestionCorrect,
                isAnswered = isShowAnswers && item.isAnswered,
                isCorrect = item.isCorrect,
            )

            // The state flags below are set only while answers are shown. Under Hidden, or when
            // answers are not shown, the row keeps whatever applyViewState left.
            if (isShowAnswers) {
                when (showAnswerSetting) {
                    CertificationSettings.AnswerVisibility.Visible -> {
                        // Before the question is answered, Visible disables the row and marks it
                        // selected but not activated.
                        if (!isQuestionAnswered) {
                            itemView.isEnabled = false
                            itemView.isSelected = true
                            itemView.isActivated = false
                        }
                    }

                    CertificationSettings.AnswerVisibility.OnlyFailed -> {
                        if (!isQuestionAnswered) {
                            itemView.isEnabled = false
                            itemView.isSelected = true
                            itemView.isActivated = false
                        } else {
                            // After the question is answered, OnlyFailed selects an answered item
                            // when the question is correct or the item is wrong. It activates the
                            // item only when the question is correct and the item was answered
                            // correctly. Example: with a wrong question, an item answered wrong is
                            // selected and not activated, and an item answered right is neither.
                            itemView.isEnabled = false
                            itemView.isSelected =
                                (item.isAnswered && (isQuestionCorrect || !item.isCorrect))
                            itemView.isActivated = isQuestionCorrect && item.isAnswered && item.isCorrect
                        }
                    }

                    CertificationSettings.AnswerVisibility.Hidden -> {}
                }
            }
        }
    }
}
