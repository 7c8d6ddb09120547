package com.elberex.core.services.analytics

import com.elberex.core.services.configuration.ConfigurationChangeListener

/**
 * An analytics destination (Firebase, logcat, ...). It follows the company configuration and
 * the signed-in user.
 */
interface AnalyticTracker : ConfigurationChangeListener {
    fun actualizeUserId()
    fun sendAction(action: String, vararg attributes: Attribute)
}
