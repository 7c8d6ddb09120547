package com.elberex.tasks.services

import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import javax.inject.Inject

/**
 * The configuration of the tasks module the screens read (its settings), from the app's
 * configuration.
 */
class TasksConfigurationRepository @Inject constructor(
    private val configurationManager: ConfigurationManager
) {
    suspend fun getModule(id: Int): ConfigurationModule? = configurationManager.getModuleConfiguration(id)
}
