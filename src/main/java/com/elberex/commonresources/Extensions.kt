/*
 * Small independent helpers with no shared state: setting backgrounds and inflating children,
 * converting dp to pixels by display density, setting up ElberexEditText for clear, password or
 * drop-down use, and comparing dotted version strings.
 */
package com.elberex.commonresources

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.elberex.commonresources.views.elberex_edit_text.ClearTextClickAction
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.commonresources.views.elberex_edit_text.HideActionOnEmptyInputListener
import com.elberex.commonresources.views.elberex_edit_text.TogglePasswordClickAction

fun View.background(res: Int) {
    background = ContextCompat.getDrawable(context, res)
}

/**
 * Passing the parent with attachToRoot false gives the view the parent's layout params without
 * adding it to the parent.
 */
fun ViewGroup.inflate(@LayoutRes res: Int): View {
    return LayoutInflater.from(context).inflate(res, this, false)
}

/*========== Nullable extensions ==========*/

inline fun <T> T?.ifNull(callback: () -> Unit) {
    if (this == null) {
        callback()
    }
}

fun Context.dp(dp: Float): Float {
    val density = resources.displayMetrics.density
    return density * dp
}

fun Context.dp(dp: Int): Int {
    val density = resources.displayMetrics.density
    // Truncates toward zero: at density 1.5, dp(3) gives 4.5 and returns 4.
    return (density * dp).toInt()
}

fun View.dp(value: Float): Int {
    return context.dp(value).toInt()
}

fun ElberexEditText.clearable() {
    addTextChangedListener(HideActionOnEmptyInputListener(this))
    setDrawableRight(ContextCompat.getDrawable(context, R_2.drawable.ic_cancel))
    setActionRight(ClearTextClickAction())
}

fun ElberexEditText.passwordToggle() {
    // The flags are OR-ed into the existing input type, so bits set earlier stay set.
    inputType = inputType or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    setDrawableRightTint(ContextCompat.getColorStateList(context, R_2.color.sl_eye_color))
    setDrawableRight(ContextCompat.getDrawable(context, R_2.drawable.selector_eye))
    setActionRight(TogglePasswordClickAction())
    isSelected = false
}

fun ElberexEditText.dropDown() {
    readOnly()
    isLongClickable = false
    setDrawableRight(ContextCompat.getDrawable(context, R_2.drawable.ic_dropdown))
}

/**
 * Letters are stripped, the rest is split on dots and parsed, and the shorter list is padded with
 * zeros; the first differing part decides, and equal versions return false. Example: "2.0.1"
 * against "2" compares [2,0,1] with [2,0,0] and returns true, while "1.2a" against "1.10" compares
 * 2 with 10 and returns false. An empty part, as in "" or "1..2", makes toInt throw
 * NumberFormatException.
 */
infix fun String.versionMoreThen(other: String): Boolean {

    val regex = Regex("[a-zA-Z]")

    val thisDigits = this.replace(regex, "").split(".").map { it.toInt() }.toMutableList()
    val otherDigits = other.replace(regex, "").split(".").map { it.toInt() }.toMutableList()

    val count = maxOf(thisDigits.size, otherDigits.size)

    if (count > thisDigits.size) {
        for (i in thisDigits.size until count) {
            thisDigits.add(0)
        }
    }

    if (count > otherDigits.size) {
        for (i in otherDigits.size until count) {
            otherDigits.add(0)
        }
    }

    var result = false
    for (i in 0 until thisDigits.size) {
        if (thisDigits[i] - otherDigits[i] != 0) {
            result = thisDigits[i] > otherDigits[i]
            break
        }
    }
    return result
}
