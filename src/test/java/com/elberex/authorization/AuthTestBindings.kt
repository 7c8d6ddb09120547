package com.elberex.authorization

import android.content.Context
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.common.features.configuration.configuration.ConfigurationFeatureHolder
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.common.features.configuration.configuration_api.usecase.GetConfigurationUseCase
import com.elberex.deeplink_api.dialog.ChangeCompanyDialog
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.feather.Provides
import com.elberex.feature_api.FeatureDependencies
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.update_api.network.UpdateApiService
import com.elberex.user_api.data.UserRepository
import javax.inject.Singleton

/**
 * What the shell's providers give the sign-in screens (ActivityDependencies: the strings), and the
 * auth feature's dependencies as FeatureModules joins them (here only the configuration feature
 * is built; the others are not used by these tests).
 */
class AuthTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    fun provideAuthorizationStrings(): AuthorizationStringProvider = AuthorizationStringProvider(context)

    @Provides
    @Singleton
    fun provideAuthStrings(): AuthStringProivder = AuthStringProivder(context)

    companion object {
        private val none = object : FeatureDependencies {}

        val dependencies = object : AuthFeatureDependencies {
            private val configuration get() = ConfigurationFeatureHolder.get(none)
            override fun updateApiService(): UpdateApiService = error("not used")
            override fun getChangeCompanyDialog(): ChangeCompanyDialog = error("not used")
            override fun getCompanyIdUseCase(): GetCompanyIdUseCase = error("not used")
            override fun getConfigurationUseCase(): GetConfigurationUseCase = configuration.getConfigurationUseCase()
            override fun getConfigurationRepository(): ConfigurationRepository = configuration.getConfigurationRepository()
            override fun getDomainRepository(): DomainRepository = configuration.getDomainRepository()
            override fun getUserStorage(): UserRepository = error("not used")
        }
    }
}
