/*
 * Builds the configuration feature when EqFeatureModule.get first asks for it. create registers
 * this feature's container in the application's assembly. It then returns an API object whose
 * getters look each service up in that assembly on every call. What comes back therefore follows
 * the container's scopes rather than being fixed when create ran.
 */
package com.elberex.common.features.configuration.configuration

import com.elberex.common.EqFeatureModule
import com.elberex.common.features.configuration.configuration_api.ConfigurationFeatureApi
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.common.features.configuration.configuration_api.usecase.GetConfigurationUseCase
import com.elberex.core.app.BaseApp
import com.elberex.feature_api.FeatureDependencies

/**
 * Makes the configuration feature once: registers its repositories in the app's assembly (the
 * deep link feature, for one, finds the DomainRepository there) and answers from it.
 */
object ConfigurationFeatureHolder : EqFeatureModule<ConfigurationFeatureApi, FeatureDependencies>() {

    override fun create(dependencies: FeatureDependencies): ConfigurationFeatureApi {
        // The providers are added before the API object exists, so its lookups have them to
        // resolve from.
        withDependencies(ConfigurationDependencyContainer())
        // The assembly is captured once here. Each getter below asks it again on each call, so
        // singleton repositories come back identical while the use case is built anew.
        val assembly = BaseApp.getApplication().assembly
        return object : ConfigurationFeatureApi {
            override fun getConfigurationUseCase(): GetConfigurationUseCase =
                assembly.getInstance(GetConfigurationUseCase::class.java)

            override fun getConfigurationRepository(): ConfigurationRepository =
                assembly.getInstance(ConfigurationRepository::class.java)

            override fun getDomainRepository(): DomainRepository = assembly.getInstance(DomainRepository::class.java)

            override fun getSupportRepository(): SupportRepository = assembly.getInstance(SupportRepository::class.java)
        }
    }
}
