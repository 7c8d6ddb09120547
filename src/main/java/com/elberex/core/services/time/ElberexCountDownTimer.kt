package com.elberex.core.services.time

import android.os.Handler
import android.os.Looper

/**
 * A ticking timer shared by the rows of a list that show remaining time: every second each
 * subscriber is called on the main thread until the timer is paused.
 */
class ElberexCountDownTimer {

    private val handler = Handler(Looper.getMainLooper())
    private val subscribers = linkedSetOf<() -> Unit>()
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            subscribers.toList().forEach { it() }
            if (running) handler.postDelayed(this, INTERVAL)
        }
    }

    fun subscribe(subscriber: () -> Unit) {
        subscribers.add(subscriber)
    }

    fun unsubscribe(subscriber: () -> Unit) {
        subscribers.remove(subscriber)
    }

    fun resumeTimer() {
        if (running) return
        running = true
        handler.postDelayed(tick, INTERVAL)
    }

    fun pauseTimer() {
        running = false
        handler.removeCallbacks(tick)
    }

    private companion object {
        const val INTERVAL = 1000L
    }
}
