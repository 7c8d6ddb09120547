// Stand-in for com.google.firebase:firebase-perf (not served by a registry here): only the members
// the app calls. Traces are timed on the device and kept in memory instead of being uploaded.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {

    /** The traces stopped so far, oldest first. */
    val finishedTraces: MutableList<Trace> = mutableListOf()

    fun newTrace(traceName: String): Trace = Trace(traceName, this)

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
