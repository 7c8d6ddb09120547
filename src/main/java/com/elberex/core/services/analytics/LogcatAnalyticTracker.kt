/*
 * Analytic tracker that only logs actions to logcat; configuration changes and user id updates do
 * nothing.
 */
package com.elberex.core.services.analytics

import android.util.Log
import com.elberex.core.services.configuration.data.ConfigurationBean

public class LogcatAnalyticTracker : AnalyticTracker {

    companion object {
        private val TAG = "LogcatAnalyticTracker"
    }

    override fun onConfigurationChange(item: ConfigurationBean) {
    }

    override fun actualizeUserId() {
    }

    override fun sendAction(action: String, vararg attributes: Attribute) {
        // Action "x" with attributes a=1 and b=2 logs "Event: x(a = 1,b = 2)"; no attributes give
        // "Event: x()".
        val args = attributes.joinToString(",", "(", ")") { attribute -> "${attribute.name} = ${attribute.value}" }
        Log.i(TAG, "Event: $action$args")
    }
}
