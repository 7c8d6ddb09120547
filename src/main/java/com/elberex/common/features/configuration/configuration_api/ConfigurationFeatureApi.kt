/*
 * The configuration feature as other modules see it. It hands out the use case and the three
 * repositories instead of building them, so callers share the instances the assembly keeps.
 */
package com.elberex.common.features.configuration.configuration_api

import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.common.features.configuration.configuration_api.usecase.GetConfigurationUseCase
import com.elberex.feature_api.FeatureApi

/** The company configuration feature: its settings, saved portals and support contacts. */
interface ConfigurationFeatureApi : FeatureApi {

    fun getConfigurationUseCase(): GetConfigurationUseCase

    /**
     * The repository the use case loads through.
     */
    fun getConfigurationRepository(): ConfigurationRepository

    fun getDomainRepository(): DomainRepository

    fun getSupportRepository(): SupportRepository
}
