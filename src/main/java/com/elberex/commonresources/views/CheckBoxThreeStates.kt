package com.elberex.commonresources.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * A check box with a third, partly checked state: [state] is 1 (checked), 0 (unchecked) or -1
 * (some of the items below it are checked; drawn as a checked box, dimmed).
 */
class CheckBoxThreeStates @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatCheckBox(context, attrs) {

    var state: Int = 0
        set(value) {
            field = value
            isChecked = value != 0
            buttonDrawable?.alpha = if (value == -1) 128 else 255
        }
}
