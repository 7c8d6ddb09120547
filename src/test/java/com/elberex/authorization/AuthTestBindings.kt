package com.elberex.authorization

import android.content.Context
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.common.features.configuration.configuration.ConfigurationFeatureHolder
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.common.features.configuration.configuration_api.usecase.GetConfigurationUseCase
import com.elberex.deeplink.DeeplinkFeatureHolder
import com.elberex.deeplink_api.dialog.ChangeCompanyDialog
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.feather.Provides
import com.elberex.feature_api.FeatureDependencies
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.update.UpdateFeatureHolder
import com.elberex.update_api.network.UpdateApiService
import com.elberex.user.UserFeatureHolder
import com.elberex.user_api.data.UserRepository
import javax.inject.Singleton

/**
 * What the shell's providers give the sign-in screens (ActivityDependencies: the strings), and the
 * auth feature's dependencies as FeatureModules joins them (the update, deeplink, configuration
 * and user features).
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
            override fun updateApiService(): UpdateApiService = UpdateFeatureHolder.get(none).updateApiService()
            override fun getChangeCompanyDialog(): ChangeCompanyDialog = DeeplinkFeatureHolder.get(none).getChangeCompanyDialog()
            override fun getCompanyIdUseCase(): GetCompanyIdUseCase = DeeplinkFeatureHolder.get(none).getCompanyIdUseCase()
            override fun getConfigurationUseCase(): GetConfigurationUseCase = configuration.getConfigurationUseCase()
            override fun getConfigurationRepository(): ConfigurationRepository = configuration.getConfigurationRepository()
            override fun getDomainRepository(): DomainRepository = configuration.getDomainRepository()
            override fun getUserStorage(): UserRepository = UserFeatureHolder.get(none).getUserRepository()
        }
    }
}
