/*
 * A click listener that forwards a click only when more than delay milliseconds of wall-clock time
 * have passed since the last forwarded click. Extra clicks inside that window are dropped.
 */
package com.elberex.core.view

import android.view.View

/**
 * Ограничивает клики по элементу без использования отдельной логики
 * для каждого View
 */
class ThrottleFirstClickListener : View.OnClickListener {

    fun interface OnClickListener {
        fun onClick(v: View)
    }

    var delay: Int
    var clickListener: ((View) -> Unit)? = null
    /**
     * Starts at 0, so the first click always passes.
     */
    var startThrottleTime: Long = 0

    constructor() : this(DEFAULT_THROTTLE_TIME, null)

    constructor(clickListener: OnClickListener?) : this(DEFAULT_THROTTLE_TIME, { clickListener?.onClick(it) })

    constructor(clickListener: ((View) -> Unit)?) : this(DEFAULT_THROTTLE_TIME, clickListener)

    constructor(delay: Int, clickListener: ((View) -> Unit)?) {
        this.delay = delay
        this.clickListener = clickListener
    }

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Strictly greater. With delay 300, clicks at 1000, 1250 and 1301 forward only the first
        // and the third; a click at exactly 1300 would be dropped.
        if (currentTime - startThrottleTime > delay) {
            startThrottleTime = currentTime
            clickListener?.invoke(v)
        }
    }

    companion object {
        const val DEFAULT_THROTTLE_TIME = 300
    }
}
