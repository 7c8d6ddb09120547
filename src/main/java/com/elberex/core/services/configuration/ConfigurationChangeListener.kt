package com.elberex.core.services.configuration

import com.elberex.core.services.configuration.data.ConfigurationBean

/**
 * Told each time the company configuration is loaded or changes.
 */
fun interface ConfigurationChangeListener {
    fun onConfigurationChange(item: ConfigurationBean)
}
