package com.elberex.commonresources.views.elberex_edit_text

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Input field with an optional icon on the right that runs an action when tapped (clear, show
 * password, open a list), and an error text that is kept until showError shows it.
 */
class ElberexEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var drawableRight: Drawable? = null
    private var drawableRightTint: ColorStateList? = null
    private var drawableRightVisible = true
    private var actionRight: OnClickListener? = null

    private var errorText: CharSequence? = null
    private var errorShown = false

    fun setDrawableRight(drawable: Drawable?) {
        drawableRight = drawable?.let { d ->
            drawableRightTint?.let { tint -> DrawableCompat.wrap(d.mutate()).also { DrawableCompat.setTintList(it, tint) } } ?: d
        }
        updateDrawableRight()
    }

    fun setDrawableRightTint(tint: ColorStateList?) {
        drawableRightTint = tint
    }

    fun setDrawableRightVisible(visible: Boolean) {
        drawableRightVisible = visible
        updateDrawableRight()
    }

    fun setActionRight(action: OnClickListener?) {
        actionRight = action
    }

    private fun updateDrawableRight() {
        val drawables = compoundDrawables
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawableRight?.takeIf { drawableRightVisible }, drawables[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = actionRight
        // A tap that ends on the right icon runs the action instead of moving the cursor.
        if (action != null && drawableRightVisible && drawableRight != null && event.x >= width - totalPaddingRight) {
            if (event.action == MotionEvent.ACTION_UP) action.onClick(this)
            return true
        }
        return super.onTouchEvent(event)
    }

    /** The field takes no typing; taps go to its click listener. */
    fun readOnly() {
        isFocusable = false
        isFocusableInTouchMode = false
        isCursorVisible = false
    }

    fun writeOnly() {
        isFocusable = true
        isFocusableInTouchMode = true
        isCursorVisible = true
    }

    fun setMaxLength(length: Int) {
        filters = filters.filterNot { it is InputFilter.LengthFilter }.toTypedArray() + InputFilter.LengthFilter(length)
    }

    override fun setError(error: CharSequence?) {
        errorText = error
        if (errorShown) super.setError(error)
    }

    override fun getError(): CharSequence? = errorText

    fun showError() {
        errorShown = true
        super.setError(errorText)
    }

    fun hideError() {
        errorShown = false
        super.setError(null)
    }
}
