package com.elberex.core.events

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends app-wide events to the listeners added to it, in the order they were added.
 */
open class AppEventBus {

    private val listeners = CopyOnWriteArrayList<AppEventListener>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun addListener(listener: AppEventListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: AppEventListener) {
        listeners.remove(listener)
    }

    /**
     * Delivers the event on the calling thread.
     */
    fun fireEvent(event: AppEvent) {
        listeners.forEach { it.onEvent(event) }
    }

    /**
     * Delivers the event on the main thread: at once when called there, else posted to it.
     */
    fun fireEventOnUiThread(event: AppEvent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fireEvent(event)
        } else {
            mainHandler.post { fireEvent(event) }
        }
    }
}
