package com.elberex.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A pager whose swiping can be switched off; pages can still be changed from code.
 */
class LockableViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var scrollEnable = true

    fun setScrollEnable(enabled: Boolean) {
        scrollEnable = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scrollEnable && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = scrollEnable && super.onTouchEvent(ev)
}
