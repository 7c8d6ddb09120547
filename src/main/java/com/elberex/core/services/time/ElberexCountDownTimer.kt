package com.elberex.core.services.time

import android.os.Handler
import android.os.Looper

/**
 * A ticking timer on the main thread. Shared by the rows of a list that show remaining time: every
 * second each subscriber is called until the timer is paused. Or a count-down ([setTimes]): every
 * interval the tick callback gets the time elapsed (ms), and when the whole time has passed the
 * finish callback runs and the timer stops; pausing keeps the elapsed time.
 */
class ElberexCountDownTimer {

    private val handler = Handler(Looper.getMainLooper())
    private val subscribers = linkedSetOf<() -> Unit>()
    private var running = false

    private var millisInFuture = 0L
    private var interval = INTERVAL
    private var elapsed = 0L
    private var onTick: ((Long) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null

    private val tick = object : Runnable {
        override fun run() {
            subscribers.toList().forEach { it() }
            if (millisInFuture > 0) {
                elapsed += interval
                onTick?.invoke(elapsed)
                if (elapsed >= millisInFuture) {
                    running = false
                    onFinish?.invoke()
                    return
                }
            }
            if (running) handler.postDelayed(this, interval)
        }
    }

    fun subscribe(subscriber: () -> Unit) {
        subscribers.add(subscriber)
    }

    fun unsubscribe(subscriber: () -> Unit) {
        subscribers.remove(subscriber)
    }

    /** Makes this a count-down of [millisInFuture] ms, ticking every [interval] ms. */
    fun setTimes(millisInFuture: Long, interval: Long) {
        this.millisInFuture = millisInFuture
        this.interval = interval
    }

    fun setOnTick(onTick: (elapsed: Long) -> Unit) {
        this.onTick = onTick
    }

    fun setOnFinish(onFinish: () -> Unit) {
        this.onFinish = onFinish
    }

    /** Starts (again) from the beginning. */
    fun startTimer() {
        pauseTimer()
        elapsed = 0
        resumeTimer()
    }

    /** Starts again from the beginning if the count-down was set; does nothing otherwise. */
    fun restartTimer() {
        if (millisInFuture > 0) startTimer()
    }

    fun resumeTimer() {
        if (running) return
        running = true
        handler.postDelayed(tick, interval)
    }

    fun pauseTimer() {
        running = false
        handler.removeCallbacks(tick)
    }

    /** Stops and forgets the count-down and its callbacks. */
    fun destroy() {
        pauseTimer()
        millisInFuture = 0
        interval = INTERVAL
        elapsed = 0
        onTick = null
        onFinish = null
    }

    private companion object {
        const val INTERVAL = 1000L
    }
}
