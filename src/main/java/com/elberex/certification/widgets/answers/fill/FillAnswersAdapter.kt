/*
 * Provides the view holders for a fill-the-gap question, where text, line breaks, typed gaps and
 * choice gaps are bound as separate items. InputHolder reports typed text through onInput.
 * ChooseHolder shows a popup of variants, stores the chosen id on the FillGapAnswer and reports it
 * through onInput, after handing the shown popup to onMenuRequest. Both gap holders keep the
 * question's correctness from their setItem overload and, in review mode, combine it with the
 * answer-visibility setting to set the row's enabled, selected and activated states.
 */
package com.elberex.certification.widgets.answers.fill

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.addTextChangedListener
import com.elberex.certification.R_2
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.answers.FillGapAnswer
import com.elberex.certification.data.answers.FillGapText
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.core.dp
import com.elberex.core.view.CustomPopupMenuBuilder

internal class FillAnswersAdapter {

    class InputHolder(view: View, onInput: (holder: InputHolder, text: String) -> Unit) :
            AnswersViewHolder<Item>(view) {

        private var isQuestionCorrect = false
        val inputView = view.findViewById<EditText>(R_2.id.input)

        init {
            // Records whether this holder has seen the field gain focus, so the focus listener can
            // tell a real focus loss from other events.
            var focused = false
            // Holds the last text the watcher saw. Edits made while focused are only stored here
            // and are reported once, on focus loss; for example, typing "abc" and then leaving the
            // field calls onInput with "abc" one time.
            var prevText = ""
            inputView.setOnFocusChangeListener { v, hasFocus ->
                if (!focused || hasFocus) {
                    focused = hasFocus
                } else {
                    onInput(this@InputHolder, prevText)
                    focused = false
                }
                v.isSelected = hasFocus
            }
            inputView.addTextChangedListener(afterTextChanged = { editable ->
                val text = editable?.toString().orEmpty()
                if (text != prevText) {
                    prevText = text
                    // Changes made while unfocused, such as text set from code, are reported at
                    // once, because no focus loss will follow them.
                    if (!inputView.hasFocus()) {
                        onInput(this@InputHolder, text)
                    }
                }
            })
        }

        fun setItem(
                item: Item,
                showAnswers: Boolean,
                showAnswersSetting: CertificationSettings.AnswerVisibility,
                showRecommendationSetting: Boolean,
                isQuestionCorrect: Boolean
        ) {
            super.setItem(item, showAnswers, showAnswersSetting, showRecommendationSetting)
            this.isQuestionCorrect = isQuestionCorrect
        }

        override fun update(item: Item) {
            (item as? FillGapAnswer)?.let { fillGapAnswer ->
                inputView.setText(fillGapAnswer.userInput ?: "")
                applyViewState(itemView, isQuestionCorrect)
                if (isShowAnswers) {
                    when (showAnswerSetting) {
                        CertificationSettings.AnswerVisibility.OnlyFailed -> {
                            itemView.isEnabled = false
                            // Selected marks an answered gap that is wrong or that belongs to a
                            // correct question, while activated marks only an answered, correct
                            // gap in a correct question. For example, in a wrong question a
                            // correct gap gets neither state, a wrong gap gets selected only, and
                            // an unanswered gap gets neither.
                            itemView.isSelected = fillGapAnswer.isAnswered && (isQuestionCorrect || !fillGapAnswer.isCorrect)
                            itemView.isActivated = isQuestionCorrect && fillGapAnswer.isAnswered && fillGapAnswer.isCorrect
                        }
                        CertificationSettings.AnswerVisibility.Visible -> {
                            // Answered gaps keep the state set by applyViewState; only empty gaps
                            // are disabled and marked selected.
                            if (!fillGapAnswer.isAnswered) {
                                itemView.isEnabled = false
                                itemView.isSelected = true
                                itemView.isActivated = false
                            }
                        }
                        else -> {
                        }
                    }
                } else {
                    itemView.isSelected = false
                }
            }
        }
    }

    class ChooseHolder(view: View,
                       onMenuRequest: (holder: ChooseHolder, menu: PopupWindow?) -> Unit,
                       onInput: (holder: ChooseHolder, variantId: Int) -> Unit) :
            AnswersViewHolder<Item>(view) {
        private val inputView = view.findViewById<TextView>(R_2.id.input_field)
        private val arrowView: View = view.findViewById(R_2.id.arrow)
        private var isQuestionCorrect = false

        init {
            itemView.setOnClickListener {
                // In review mode the gap is read-only, so no popup opens.
                if (isShowAnswers)
                    return@setOnClickListener
                (actualItem as? FillGapAnswer)?.let { item ->
                    itemView.isSelected = true
                    val menu = CustomPopupMenuBuilder()
                            .setPopupWidth(dp(itemView, 320f))
                            .setAnchorView(itemView)
                            .setDismissListener {
                                itemView.isSelected = false
                            }
                    item.variants.forEach {
                        // The chosen variant is written to selectedId before the label is
                        // refreshed and the choice is reported, so a later update shows the same
                        // choice.
                        menu.addItem(0, it.text) {
                            item.selectedId = it.id
                            setText(item, it.id)
                            onInput(this, it.id)
                        }
                    }
                    // The popup returned by show, typed as nullable, goes to onMenuRequest
                    // together with this holder.
                    onMenuRequest(this, menu.build(itemView.context).show())
                }
            }
        }

        fun setItem(
                item: Item,
                showAnswers: Boolean,
                showAnswersSetting: CertificationSettings.AnswerVisibility,
                showRecommendationSetting: Boolean,
                isQuestionCorrect: Boolean
        ) {
            super.setItem(item, showAnswers, showAnswersSetting, showRecommendationSetting)
            this.isQuestionCorrect = isQuestionCorrect
        }

        override fun update(item: Item) {
            // The click listener reads actualItem, so the bound item is stored here as well.
            actualItem = item
            val fillGapAnswer = (item as? FillGapAnswer)

            if (fillGapAnswer != null) {
                setText(fillGapAnswer, fillGapAnswer.selectedId)

                // The drop-down arrow shows only while a choice can still be made.
                if (isShowAnswers) {
                    arrowView.visibility = View.GONE
                } else {
                    arrowView.visibility = View.VISIBLE
                }
                applyViewState(itemView, isQuestionCorrect)
                if (isShowAnswers) {
                    when (showAnswerSetting) {
                        CertificationSettings.AnswerVisibility.OnlyFailed -> {
                            itemView.isEnabled = false
                            itemView.isSelected = fillGapAnswer.isAnswered && (isQuestionCorrect || !fillGapAnswer.isCorrect)
                            itemView.isActivated = isQuestionCorrect && fillGapAnswer.isAnswered && fillGapAnswer.isCorrect
                        }
                        CertificationSettings.AnswerVisibility.Visible -> {
                            if (!fillGapAnswer.isAnswered) {
                                itemView.isEnabled = false
                                itemView.isSelected = true
                                itemView.isActivated = false
                            }
                        }
                        else -> {
                        }
                    }
                } else {
                    itemView.isSelected = false
                }
            }
        }

        /**
         * Shows the label of the variant with the given id. A null id, or an id that matches no
         * variant, hides the field; for example, with variant ids 1 and 2, an id of 3 hides it.
         */
        fun setText(answer: FillGapAnswer, id: Int?) {
            val text = answer.variants
                    .firstOrNull { id != null && it.id == id }
                    ?.text
            if (text != null) {
                inputView.text = text
                inputView.visibility = View.VISIBLE
                inputView.requestLayout()
            } else {
                inputView.visibility = View.GONE
            }
        }
    }

    class NewlineHolder(view: View) : AnswersViewHolder<Item>(view) {
        override fun update(item: Item) {
        }
    }

    class TextHolder(view: View) : AnswersViewHolder<Item>(view) {
        private val textView = view.findViewById<TextView>(R_2.id.text)

        /**
         * Only FillGapText items set the text; any other item leaves the previous text in place.
         */
        override fun update(item: Item) {
            (item as? FillGapText)?.let {
                textView.text = it.text
            }
        }
    }
}
