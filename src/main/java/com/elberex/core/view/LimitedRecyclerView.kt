package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose scrolling by touch can be switched off; it can still be scrolled from code.
 */
class LimitedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean = scrollEnabled && super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent): Boolean = scrollEnabled && super.onTouchEvent(e)
}
