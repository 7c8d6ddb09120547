/*
 * Records metrics as Firebase Performance traces. Starting an event creates a trace named after
 * the metric, copies each attribute onto it as a string, starts it and keeps it keyed by that
 * metric. Stopping removes that trace and stops it. The vararg overloads pass straight to the
 * PerformanceTracker defaults.
 */
package com.elberex.mobileservice.gms.performance

import com.elberex.core.services.analytics.Metric
import com.elberex.core.services.analytics.PerformanceTracker
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

class FirebasePerformanceTracker : PerformanceTracker {

    private val traces = mutableMapOf<Metric, Trace>()

    override fun startEvent(metric: Metric, vararg pairs: Pair<String, Any>) {
        super.startEvent(metric, *pairs)
    }

    override fun stopEvent(metric: Metric, vararg pairs: Pair<String, Any>) {
        super.stopEvent(metric, *pairs)
    }

    private fun getFirebase(): FirebasePerformance {
        return FirebasePerformance.getInstance()
    }

    override fun startEvent(key: Metric, attrs: Map<String, Any>) {
        val traces = this.traces
        val trace = getFirebase().newTrace(key.name)
        attrs.forEach { (attrKey, value) ->
            trace.putAttribute(attrKey, value.toString())
        }
        trace.start()
        traces[key] = trace
    }

    override fun stopEvent(key: Metric, attrs: Map<String, Any>) {
        // Stopping a metric with no stored trace does nothing, and the attributes passed here are
        // not used.
        traces.remove(key)?.stop()
    }
}
