package com.elberex.core.services.analytics

/**
 * A performance-measuring destination: a span starts and stops per [Metric].
 */
interface PerformanceTracker {
    fun startEvent(key: Metric, attrs: Map<String, Any>)
    fun stopEvent(key: Metric, attrs: Map<String, Any>)

    fun startEvent(metric: Metric, vararg pairs: Pair<String, Any>) = startEvent(metric, pairs.toMap())
    fun stopEvent(metric: Metric, vararg pairs: Pair<String, Any>) = stopEvent(metric, pairs.toMap())
}
