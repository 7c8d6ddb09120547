/*
 * Runs one countdown at a time. start stops any running one, reports the full count at once, and
 * posts a tick that reports one less each second. A cleared listener marks the countdown stopped,
 * so a tick already queued after stop returns without counting.
 */
package com.elberex.certification.screens.questions.base

import android.os.Handler
import android.os.Looper
import javax.inject.Inject

/**
 * Counts a test's time down by the second on the main thread and reports the seconds left;
 * the last report is 0, then it stops.
 */
class TimeController @Inject constructor() {

    interface Listener {
        fun onTime(seconds: Long)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    private var left: Long = 0

    val isRunning: Boolean
        get() = listener != null

    private val tick = object : Runnable {
        override fun run() {
            val current = listener ?: return
            // From 3, start reports 3 and the ticks report 2, 1, then 0. The listener is cleared
            // before the last report, so isRunning is already false and a start made inside
            // onTime(0) is kept. start(0) reports 0 at once and again a second later.
            left--
            if (left <= 0) {
                left = 0
                listener = null
                current.onTime(0)
            } else {
                current.onTime(left)
                handler.postDelayed(this, SECOND)
            }
        }
    }

    fun start(seconds: Long, listener: Listener) {
        stop()
        this.listener = listener
        left = seconds
        listener.onTime(left)
        handler.postDelayed(tick, SECOND)
    }

    fun stop() {
        handler.removeCallbacks(tick)
        listener = null
    }

    private companion object {
        const val SECOND = 1000L
    }
}
