/*
 * Fans each span start and stop out to every tracker in list order with the same metric and
 * attributes; an empty list does nothing.
 */
package com.elberex.core.services.analytics

/**
 * Sends each measured span to every performance tracker.
 */
class PerformanceManager(private val trackers: List<PerformanceTracker>) : PerformanceTracker {
    override fun startEvent(key: Metric, attrs: Map<String, Any>) {
        trackers.forEach { it.startEvent(key, attrs) }
    }

    override fun stopEvent(key: Metric, attrs: Map<String, Any>) {
        trackers.forEach { it.stopEvent(key, attrs) }
    }
}
