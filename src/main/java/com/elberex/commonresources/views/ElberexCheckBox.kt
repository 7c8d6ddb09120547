/*
 * Combines a checkbox and a separate label, inflated from a layout, into one frame control.
 * Checked state, text, enabled flag and change listener all pass through to the inner views, and
 * tapping the label toggles the box.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.commonresources.R_2

class ElberexCheckBox : FrameLayout {

    /**
     * Resolved on first use, which must come after init has inflated the layout into this frame.
     */
    private val checkBoxFrame by lazy { findViewById<CheckBox>(R_2.id.checkbox_frame) }

    private val checkBoxText by lazy { findViewById<TextView>(R_2.id.checkbox_text) }

    var isChecked: Boolean
        get() = checkBoxFrame.isChecked
        set(value) {
            checkBoxFrame.isChecked = value
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(attrs)
    }

    /**
     * Only the two children are updated; super is not called, so the frame's own enabled flag
     * stays as it was.
     */
    override fun setEnabled(enabled: Boolean) {
        checkBoxFrame.isEnabled = enabled
        checkBoxText.isEnabled = enabled
    }

    private fun init(attrs: AttributeSet? = null) {
        inflate(context, R_2.layout.view_elberex_checkbox, this)

        // Label taps toggle the box only while it is enabled, and the change reaches any listener
        // set through setOnCheckedChangeListener.
        checkBoxText.setOnClickListener {
            if (checkBoxFrame.isEnabled) {
                checkBoxFrame.isChecked = !checkBoxFrame.isChecked
            }
        }
    }

    fun setText(text: String?) {
        checkBoxText.text = text
    }

    /**
     * The buttonView passed to the listener is the inner checkbox, not this frame.
     */
    fun setOnCheckedChangeListener(listener: ((buttonView: CompoundButton, isChecked: Boolean) -> Unit)) {
        checkBoxFrame.setOnCheckedChangeListener(listener)
    }
}
