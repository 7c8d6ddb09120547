// Stand-in for com.google.firebase:firebase-perf's Trace (not served by a registry here): a named
// timing with attributes, measured between start() and stop().
package com.google.firebase.perf.metrics

import android.os.SystemClock
import com.google.firebase.perf.FirebasePerformance

class Trace internal constructor(val name: String, private val owner: FirebasePerformance) {

    private val attributes = LinkedHashMap<String, String>()
    private var startedAt = -1L

    /** How long the trace ran, in milliseconds; -1 until it is stopped. */
    var durationMs = -1L
        private set

    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }

    fun getAttribute(attribute: String): String? = attributes[attribute]

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        if (startedAt < 0 || durationMs >= 0) return
        durationMs = SystemClock.elapsedRealtime() - startedAt
        owner.finishedTraces += this
    }
}
