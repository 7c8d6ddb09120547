/*
 * Displays a single title text and sets the view's activated, selected and enabled flags from one
 * of four integer status codes. The correct, wrong and not-answered texts are read from XML
 * attributes once, in prepare. The custom text comes from setTextCustom. Every status change goes
 * through setStatus, which reapplies both the flags and the text for the current code.
 */
package com.elberex.certification.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.elberex.certification.R_2

class StatusView: FrameLayout {

    companion object {
        const val STATUS_NOT_ANSWERED = 0
        const val STATUS_CORRECT = 1
        const val STATUS_WRONG = 2
        const val STATUS_CUSTOM = 3
    }

    /**
     * Null when the attribute is absent. Callers can read it, but only prepare sets it.
     */
    var textCorrect: String? = null
        private set
    var textWrong: String? = null
        private set
    private var textCustom: String? = null

    private var textNotAnswered: String? = null

    private lateinit var textView: TextView

    /**
     * -1 matches no branch. prepare replaces it with STATUS_NOT_ANSWERED before construction
     * finishes.
     */
    private var status: Int = -1

    /**
     * Unspecified = 0
     * Correct = 1
     * Wrong = 2
     * Custom = 3
     */

    constructor(context: Context) : super(context) {
        // Every constructor runs prepare exactly once, after the superclass constructor.
        prepare(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        prepare(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        prepare(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        prepare(context, attrs)
    }

    private fun prepare(context: Context, attrs: AttributeSet?) {
        setBackgroundResource(R_2.drawable.sl_certification_drawable_status_background)
        val view = FrameLayout.inflate(context, R_2.layout.layout_certification_status, this)
        textView = view.findViewById(R_2.id.title)
        // Zero is passed for both default style arguments, so the texts come only from attrs. When
        // attrs is null every getString returns null.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R_2.styleable.StatusView, 0, 0)
        try {
            textCorrect = typedArray.getString(R_2.styleable.StatusView_textCorrect)
            textWrong = typedArray.getString(R_2.styleable.StatusView_textWrong)
            textNotAnswered = typedArray.getString(R_2.styleable.StatusView_textNotAnswered)
        } finally {
            // Runs in finally so the array is returned even if a read throws.
            typedArray.recycle()
        }
        clearStatus()
    }

    fun setStatus(correct: Boolean) {
        setStatus(if (correct) STATUS_CORRECT else STATUS_WRONG )
    }

    /**
     * The given text replaces the configured text on screen but is not stored. A later setStatus
     * with the same code brings back textCorrect or textWrong.
     */
    fun setStatus(correct: Boolean, text: String?) {
        setCustomStatus(if (correct) STATUS_CORRECT else STATUS_WRONG, text)
    }

    fun clearStatus() {
        setStatus(STATUS_NOT_ANSWERED)
    }

    /**
     * Both updates run even when the code is unchanged, which lets setTextCustom refresh the text.
     * For a code outside 0..3 the field is set but neither method matches, so the flags and text
     * stay as they were.
     */
    fun setStatus(status: Int) {
        if (this.status != status) {
            this.status = status
        }
        statusChanged()
        textChanged()
    }

    fun setTextCustom(@StringRes res: Int) {
        setTextCustom(context.getString(res))
    }

    fun setTextCustom(text: String?) {
        textCustom = text
        setStatus(STATUS_CUSTOM)
    }

    /**
     * The text is written after setStatus, so it overrides the text chosen for that status.
     */
    fun setCustomStatus(status: Int, text: String?) {
        setStatus(status)
        textView.text = text
    }

    /**
     * Writes the same text that statusChanged has just set.
     */
    private fun textChanged() {
        when(status) {
            STATUS_NOT_ANSWERED -> textView.text = textNotAnswered
            STATUS_CORRECT -> textView.text = textCorrect
            STATUS_WRONG -> textView.text = textWrong
            STATUS_CUSTOM -> textView.text = textCustom
        }
    }

    /**
     * The flag combinations differ by status. Correct is activated and selected, and wrong is
     * activated only; both are disabled. Custom is selected only and stays enabled. Not answered
     * clears activated and selected and stays enabled.
     */
    private fun statusChanged() {
        when(status) {
            STATUS_NOT_ANSWERED -> {
                isActivated = false
                isSelected = false
                isEnabled = true
                textView.text = textNotAnswered
            }
            STATUS_CORRECT -> {
                isActivated = true
                isSelected = true
                isEnabled = false
                textView.text = textCorrect
            }
            STATUS_WRONG -> {
                isSelected = false
                isActivated = true
                isEnabled = false
                textView.text = textWrong
            }
            STATUS_CUSTOM -> {
                isActivated = false
                isSelected = true
                isEnabled = true
                textView.text = textCustom
            }
        }
    }
}
