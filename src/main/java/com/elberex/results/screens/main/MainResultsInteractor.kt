package com.elberex.results.screens.main

import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.data.ConfigurationModuleDto
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Which tabs the company has besides the learning list: KPI and certificates come with their own
 * modules in the configuration.
 */
class MainResultsInteractor @Inject constructor(
    private val configurationManager: ConfigurationManager
) : Interactor() {

    fun kpiEnabled(): Boolean =
        configurationManager.getSupportModuleConfiguration(ConfigurationModuleDto.TYPE_KPI) != null

    fun certificateEnabled(): Boolean =
        configurationManager.getSupportModuleConfiguration(ConfigurationModuleDto.TYPE_CERTIFICATES) != null
}
