/*
 * Shows a navigation bar with continue, back and finish buttons and a status line, and recolours
 * itself from a Status value and an optional score. Each Button wrapper stores its pending changes
 * (enabled, text, visibility, style, click listener). It writes them to its TextView in a single
 * posted pass, so a chain of edits costs one apply. Setting either the status or scores calls
 * invalidateStatus, which picks the status text, background colour and text colour for the current
 * Status.
 */
package com.elberex.certification.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.elberex.certification.R_2

class CheckLayout constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    enum class Status {
        None,
        Answered,
        Correct,
        Wrong,
        NotAnswered
    }

    /**
     * Holds the state for one TextView and pushes it to the view only in apply. Until the first
     * apply the view keeps whatever the inflated layout gave it.
     */
    class Button(val view: TextView)
    {
        /**
         * Starts true, so calling invalidate before any edit still schedules an apply with the
         * defaults: disabled, empty text, visible.
         */
        private var isDraft = true
        private var active = false
        private var text = ""
        private var visible = true
        private var styleRes = 0
        private var listener: OnClickListener? = null
        /**
         * A single Runnable instance is kept because removeCallbacks only cancels a runnable that
         * is the same object that was posted.
         */
        private val updateRunnable = Runnable { apply() }
        /**
         * Cancels any pending apply, runs the change and posts a fresh one. So
         * text("A").active().show() makes three edits but leads to one apply on the next pass of
         * the view's message queue.
         */
        private fun edit(block: (Button) -> Unit) : Button {
            isDraft = true
            view.removeCallbacks(updateRunnable)
            block(this)
            view.post(updateRunnable)
            return this
        }
        fun inactive(): Button = edit { it.active = false }
        fun active(): Button = edit { it.active = true }

        fun text(value: String): Button = edit { it.text = value }
        fun show(): Button = edit { it.visible = true }
        fun hide(): Button = edit { it.visible = false }
        fun style(@StyleRes styleRes: Int): Button = edit { it.styleRes = styleRes }

        /**
         * Can be called directly to apply at once. A runnable already posted still runs afterwards
         * and applies the same state again.
         */
        fun apply() {
            with (view) {
                isEnabled = active
                text = this@Button.text
                visibility = if (visible) VISIBLE else GONE

                if (styleRes != 0)
                    TextViewCompat.setTextAppearance(this, styleRes)
                if (styleRes != 0) // the styles' fills (Button blue, ButtonWhite white) go with their text colours
                    // When the style defines no background, getDrawable returns null and the
                    // view's background is cleared. The TypedArray is recycled after the drawable
                    // is read.
                    background = context.obtainStyledAttributes(styleRes, intArrayOf(android.R.attr.background)).run { getDrawable(0).also { recycle() } }

                setOnClickListener(listener)
                // Cleared here so that invalidate does nothing until the next edit.
                isDraft = false
            }
        }
        /**
         * Schedules an apply only if there are unapplied edits. Any pending apply is dropped
         * first, so only one stays queued.
         */
        fun invalidate()
        {
            if (isDraft) {
                view.removeCallbacks(updateRunnable)
                view.post(updateRunnable)
            }
        }

        fun onClick(value: OnClickListener) = edit { it.listener = value }
        /**
         * Reports the stored flag, which may not have reached the view yet; it is not
         * View.isShown.
         */
        fun isShown(): Boolean = visible
    }

    init {
        FrameLayout.inflate(getContext(), R_2.layout.layout_certification_check_navigation, this)
    }

    @StringRes private var correctStringRes = R_2.string.common_interrups_result_correct_button
    @StringRes private var wrongStringRes = R_2.string.common_inter_result_not_correct_button
    @StringRes private var answeredStringRes = R_2.string.common_test_answer_given_text
    @StringRes private var notAnsweredRes = R_2.string.common_no_answ_result_hint_text

    /**
     * Used as background resources by invalidateStatus. Note that noneStatusTextColor is also used
     * as a background, not as a text colour.
     */
    @ColorRes private var correctColorRes = R_2.color.correct
    @ColorRes private var wrongColorRes = R_2.color.wrong
    @ColorRes private var answeredColorRes = R_2.color.background

    @ColorRes private var checkedStatusTextColor = R_2.color.headline_text_light
    @ColorRes private var noneStatusTextColor = R_2.color.background
    @ColorRes private var statusTextColor = R_2.color.headline_text
    @ColorRes private var answeredStatusTextColor = R_2.color.secondary

    /**
     * Re-runs invalidateStatus so the status line updates. The score is shown only for Correct and
     * Wrong.
     */
    var scores: Int? = null
        set(value) {
            field = value
            invalidateStatus()
        }

    /**
     * These properties are initialised after the init block has inflated the layout, because they
     * follow it in the class. If the order were reversed, findViewById would find no children.
     */
    val nextButton = Button(findViewById(R_2.id.button_continue))
    val prevButton = Button(findViewById(R_2.id.button_back))
    val finishButton = Button(findViewById(R_2.id.button_finish))
    private val statusTextView: TextView = findViewById(R_2.id.status)

    /**
     * Not applied at construction: the background and status line stay as inflated until setStatus
     * or scores is first called.
     */
    private var status: Status = Status.None

    /**
     * The secondary constructors pass 0 for each default style argument they don't receive.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    fun setStatus(status: Status) {
        this.status = status
        invalidateStatus()
    }

    private fun invalidateStatus() {
        when (status) {
            Status.None -> {
                statusTextView.visibility = View.GONE
                // Reads the finish button's stored visibility, so a pending show or hide already
                // changes the background. Showing or hiding the finish button later does not call
                // this method again.
                if (finishButton.isShown()) {
                    setBackgroundResource(answeredColorRes)
                } else {
                    setBackgroundResource(noneStatusTextColor)
                }
                statusTextView.setTextColor(ContextCompat.getColor(context, statusTextColor))
            }
            Status.NotAnswered -> {
                statusTextView.visibility = View.VISIBLE
                setResultText(statusTextView, notAnsweredRes, null)
                setBackgroundResource(noneStatusTextColor)
                statusTextView.setTextColor(ContextCompat.getColor(context, statusTextColor))
            }
            Status.Answered -> {
                statusTextView.visibility = View.VISIBLE
                setResultText(statusTextView, answeredStringRes, null)
                setBackgroundResource(answeredColorRes)
                statusTextView.setTextColor(ContextCompat.getColor(context, answeredStatusTextColor))
            }
            Status.Correct -> {
                statusTextView.visibility = View.VISIBLE
                setResultText(statusTextView, correctStringRes, scores)
                setBackgroundResource(correctColorRes)
                statusTextView.setTextColor(ContextCompat.getColor(context, checkedStatusTextColor))
            }
            Status.Wrong -> {
                statusTextView.visibility = View.VISIBLE
                setResultText(statusTextView, wrongStringRes, scores)
                setBackgroundResource(wrongColorRes)
                statusTextView.setTextColor(ContextCompat.getColor(context, checkedStatusTextColor))
            }
        }
    }

    /**
     * With a null score this shows the plain string. Otherwise it shows the string followed by the
     * signed score.
     */
    private fun setResultText(view: TextView, @StringRes resId: Int, scores: Int?) {
        view.text = scores?.let {
            val scoreMsg = context.getString(resId)
            formatScores(scoreMsg, it)
        } ?: run {
            context.getString(resId)
        }
    }

    /**
     * A sign is added only for positive scores. For example, "Done" with 5 gives "Done, +5", with
     * -3 gives "Done, -3" because %d prints the minus, and with 0 gives "Done, 0".
     */
    private fun formatScores(text: String, scores: Int): String {
        return String.format("%s, %s%d", text, if (scores > 0) "+" else "", scores)
    }

}
