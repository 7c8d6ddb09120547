/*
 * Declares the configuration feature's providers for the app's dependency assembly: three
 * repositories built on ConfigurationManager, plus the use case. The assembly fills each
 * provider's parameters from the others. domainRepository therefore feeds configurationRepository,
 * which in turn feeds getConfigurationUseCase. Context and ConfigurationManager must be provided
 * by the same assembly.
 */
package com.elberex.common.features.configuration.configuration

import android.content.Context
import com.elberex.common.features.configuration.configuration.data.repository.ConfigurationRepositoryImpl
import com.elberex.common.features.configuration.configuration.data.repository.DomainRepositoryImpl
import com.elberex.common.features.configuration.configuration.data.repository.SupportRepositoryImpl
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.common.features.configuration.configuration_api.usecase.GetConfigurationUseCase
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

internal class ConfigurationDependencyContainer : DependencyContainer {

    @Singleton
    @Provides
    fun domainRepository(context: Context, configurationManager: ConfigurationManager): DomainRepository =
        DomainRepositoryImpl(context, configurationManager)

    /**
     * Receives the DomainRepository built above rather than a new one.
     */
    @Singleton
    @Provides
    fun configurationRepository(configurationManager: ConfigurationManager, domainRepository: DomainRepository): ConfigurationRepository =
        ConfigurationRepositoryImpl(configurationManager, domainRepository)

    /**
     * Also a singleton; it reads support contacts from the shared ConfigurationManager.
     */
    @Singleton
    @Provides
    fun supportRepository(configurationManager: ConfigurationManager): SupportRepository =
        SupportRepositoryImpl(configurationManager)

    /**
     * Not a singleton, so each request gets a new use case, all wrapping the single
     * ConfigurationRepository.
     */
    @Provides
    fun getConfigurationUseCase(repository: ConfigurationRepository) = GetConfigurationUseCase(repository)
}
