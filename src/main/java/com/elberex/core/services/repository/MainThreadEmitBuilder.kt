/*
 * Wraps the listener EmitBuilder builds so that every stage runs on the main thread, whichever
 * thread the loader reports from.
 */
package com.elberex.core.services.repository

import android.os.Handler
import android.os.Looper

/**
 * An [EmitBuilder] whose listener runs every block on the main thread.
 */
class MainThreadEmitBuilder<T> : EmitBuilder<T>() {

    private val handler = Handler(Looper.getMainLooper())

    private fun post(block: () -> Unit) {
        // On the main thread the block runs at once; from any other thread it is queued, and
        // posted blocks keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }

    override fun build(): EmitListener<T> {
        val listener = super.build()
        return object : EmitListener<T> {
            override fun onStart() = post { listener.onStart() }
            override fun onSuccess(items: T, source: Source) = post { listener.onSuccess(items, source) }
            override fun onError(error: Throwable) = post { listener.onError(error) }
            override fun onCompleted() = post { listener.onCompleted() }
        }
    }
}
