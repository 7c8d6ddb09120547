/*
 * Combines a RadioButton and a separate TextView, inflated from a layout into this frame, so the
 * label can be laid out on its own and still act as part of the button. Checked state, enabled
 * state and change listeners are forwarded to the inner RadioButton, which holds the only checked
 * state.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import com.elberex.commonresources.R_2

class ElberexRadioButton : FrameLayout {

    /**
     * Resolved lazily so the lookup happens after init has inflated the layout into this frame.
     */
    private val radioButtonFrame: RadioButton by lazy { findViewById(R_2.id.radiobutton_frame) }
    private val radioButtonText: TextView by lazy { findViewById(R_2.id.radiobutton_text) }

    // region Constructors
    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }
    // endregion

    var isChecked: Boolean
        get() = radioButtonFrame.isChecked
        set(value) {
            radioButtonFrame.isChecked = value
        }

    /**
     * The frame's own enabled flag is left unchanged since super is not called.
     */
    override fun setEnabled(enabled: Boolean) {
        radioButtonFrame.isEnabled = enabled
        radioButtonText.isEnabled = enabled
    }

    private fun init(attrs: AttributeSet? = null) {
        inflate(context, R_2.layout.view_elberex_radiobutton, this)
        radioButtonText.setOnClickListener(
            OnClickListener {
                // Tapping the label checks the button but never unchecks it, as radio buttons
                // behave, and does nothing while the button is disabled.
                if (radioButtonFrame.isEnabled) radioButtonFrame.isChecked = true
            }
        )
    }

    fun setText(text: CharSequence?) {
        radioButtonText.text = text
    }

    fun setOnCheckedChangeListener(listener: (compoundButton: CompoundButton?, isChecked: Boolean) -> Unit) {
        // The Kotlin lambda is adapted to the platform listener; setting a new one replaces any
        // earlier listener.
        radioButtonFrame.setOnCheckedChangeListener { compoundButton, b ->
            listener.invoke(
                compoundButton,
                b
            )
        }
    }

}
