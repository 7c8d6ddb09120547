/*
 * Draws one matching row and wires two drag paths. A touch-down on the value side starts a system
 * drag that carries the row's AccordanceValue as local state. The value side of any row accepts a
 * drop of such a value and passes its own Option and the value to onValueDropped, which decides
 * the move. Both paths are refused while answers are shown.
 */
package com.elberex.certification.widgets.answers.accordance

import android.annotation.SuppressLint
import android.content.ClipData
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.certification.R_2
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.answers.AccordanceAnswer
import com.elberex.certification.data.answers.AccordanceValue
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.core.setImage

/**
 * One row of a matching question: a left item (key) and the value put beside it. Values are
 * dragged from row to row; dropping a value on a row calls onValueDropped(row option, value).
 */
class AccordanceItemViewHolder(
    view: View,
    private val listener: SelectionListener<Item>?,
    private val onValueDropped: (Option, AccordanceValue) -> Unit,
    private val onDragStarted: () -> Unit,
) : AnswersViewHolder<AccordanceItemViewHolder.Option>(view) {

    /**
     * A row's content; a missing key leaves its side invisible, and the value can be reassigned.
     */
    class Option(
        val key: AccordanceAnswer? = null,
        var value: AccordanceValue? = null,
    )

    private val index: TextView = view.findViewById(R_2.id.index)
    private val keyContainer: View = view.findViewById(R_2.id.left)
    private val keyText: TextView = view.findViewById(R_2.id.title)
    private val keyImage: ImageView = view.findViewById(R_2.id.image)
    private val valueContainer: View = view.findViewById(R_2.id.right)
    private val valueText: TextView = view.findViewById(R_2.id.answer)
    private val valueImage: ImageView = view.findViewById(R_2.id.answer_image)

    private var isQuestionCorrect = false
    private var isQuestionAnswered = false

    val containerViews: List<View>
        get() = listOf(keyContainer, valueContainer)

    init {
        valueContainer.setOnTouchListener(DragStarter())
        valueContainer.setOnDragListener { _, event ->
            when (event.action) {
                // Returning false here opts this row out of the rest of the drag, so no drop lands
                // on it while answers are shown.
                DragEvent.ACTION_DRAG_STARTED -> !isShowAnswers
                DragEvent.ACTION_DROP -> {
                    // A drag whose local state isn't an AccordanceValue is refused at the drop.
                    val value = event.localState as? AccordanceValue ?: return@setOnDragListener false
                    actualItem?.let { onValueDropped(it, value) }
                    true
                }
                else -> true
            }
        }
    }

    fun setQuestionCorrect(correct: Boolean) {
        isQuestionCorrect = correct
    }

    fun setQuestionAnswered(isAnswered: Boolean) {
        isQuestionAnswered = isAnswered
    }

    fun setIndex(index: Int) {
        // Shown one-based, so position 0 reads "1.".
        this.index.text = "${index + 1}."
    }

    override fun update(item: Option) {
        val key = item.key
        // INVISIBLE rather than GONE keeps the key's space in the layout.
        keyContainer.visibility = if (key == null) View.INVISIBLE else View.VISIBLE
        keyText.text = key?.answer
        showImage(keyImage, key?.image)
        valueText.text = item.value?.value
        showImage(valueImage, item.value?.image)
        valueContainer.isEnabled = !isShowAnswers
        val answered = key?.isAnswered == true
        // Marks appear only while answers are shown: selected when the key is answered, and
        // activated when it is also right, unless the setting hides correctness. A null key marks
        // nothing.
        valueContainer.isSelected = isShowAnswers && answered
        valueContainer.isActivated = isShowAnswers && answered && key?.isCorrect == true &&
            showAnswerSetting != CertificationSettings.AnswerVisibility.Hidden
        // A key is clickable only with a value beside it, and a click reports the key with its
        // current answered state. Other rows get their listener cleared, because reused holders
        // would keep an old one.
        if (key != null && item.value != null) {
            keyContainer.setOnClickListener { listener?.onSelect(key, absoluteAdapterPosition, key.isAnswered) }
        } else {
            keyContainer.setOnClickListener(null)
        }
    }

    private fun showImage(view: ImageView, image: com.elberex.common_api.data.model.ImageModel?) {
        // An image counts only with a non-empty original URL; a null image or a null origin also
        // hides the view and frees its space.
        if (image?.origin?.url.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.setImage(image)
        }
    }

    private inner class DragStarter : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // An empty value slot has nothing to drag, so the touch is left to other handlers.
            val value = actualItem?.value ?: return false
            if (event.action != MotionEvent.ACTION_DOWN || isShowAnswers) return false
            onDragStarted()
            // The clip data is empty; the value travels as local state, which the drop handler
            // above casts back.
            return v.startDragAndDrop(ClipData.newPlainText("", ""), View.DragShadowBuilder(v), value, 0)
        }
    }
}
