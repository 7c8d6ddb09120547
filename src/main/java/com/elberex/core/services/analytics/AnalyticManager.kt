package com.elberex.core.services.analytics

import com.elberex.core.services.configuration.data.ConfigurationBean

/**
 * Sends each analytics event to every tracker.
 */
class AnalyticManager(private val trackers: List<AnalyticTracker>) : AnalyticTracker {

    override fun sendAction(action: String, vararg attributes: Attribute) {
        trackers.forEach { it.sendAction(action, *attributes) }
    }

    /** The same, for callers that pass the attributes as an array by name. */
    @JvmName("sendActionArray")
    fun sendAction(actionName: String, attributes: Array<Attribute>) {
        sendAction(actionName, *attributes)
    }

    override fun actualizeUserId() {
        trackers.forEach { it.actualizeUserId() }
    }

    override fun onConfigurationChange(item: ConfigurationBean) {
        trackers.forEach { it.onConfigurationChange(item) }
    }
}
