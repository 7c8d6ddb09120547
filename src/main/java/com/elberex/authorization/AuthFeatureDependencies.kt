/*
 * Other features' objects that the sign-in container calls directly, instead of taking them as
 * provider parameters.
 */
package com.elberex.authorization

import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.common.features.configuration.configuration_api.usecase.GetConfigurationUseCase
import com.elberex.deeplink_api.dialog.ChangeCompanyDialog
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.feature_api.FeatureDependencies
import com.elberex.update_api.network.UpdateApiService
import com.elberex.user_api.data.UserRepository

/** What the sign-in feature takes from the other features. */
interface AuthFeatureDependencies : FeatureDependencies {
    /**
     * Handed into HasUpdateUseCaseImpl.
     */
    fun updateApiService(): UpdateApiService
    fun getChangeCompanyDialog(): ChangeCompanyDialog
    fun getCompanyIdUseCase(): GetCompanyIdUseCase
    fun getConfigurationUseCase(): GetConfigurationUseCase
    /**
     * Passed to GetContentUseCase, SplashViewModel and UnitedUrlViewModel.
     */
    fun getConfigurationRepository(): ConfigurationRepository
    fun getDomainRepository(): DomainRepository
    /**
     * Returns a UserRepository, which splashViewModel passes on. It is distinct from the
     * UserStorage type taken from the assembly.
     */
    fun getUserStorage(): UserRepository
}
