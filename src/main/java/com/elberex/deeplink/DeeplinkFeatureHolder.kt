/*
 * Builds the deep link feature's API through the feature module base. The dialog maker wraps the
 * feature's own ChangeCompanyDialog class around the given listener. Each call to
 * getCompanyIdUseCase builds a fresh use case from instances taken from the application's
 * assembly.
 */
package com.elberex.deeplink

import com.elberex.common.EqFeatureModule
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.auth.AuthStorage
import com.elberex.deeplink.usecase.GetCompanyIdUseCaseImpl
import com.elberex.deeplink_api.DeeplinkFeatureApi
import com.elberex.deeplink_api.dialog.ChangeCompanyDialog
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.feature_api.FeatureDependencies

/**
 * Makes the deep link feature once.
 */
object DeeplinkFeatureHolder : EqFeatureModule<DeeplinkFeatureApi, FeatureDependencies>() {

    override fun create(dependencies: FeatureDependencies): DeeplinkFeatureApi = object : DeeplinkFeatureApi {

        override fun getChangeCompanyDialog(): ChangeCompanyDialog = object : ChangeCompanyDialog {
            // Each invoke makes a new dialog bound to the given listener; nothing is cached.
            override fun invoke(listener: (Boolean) -> Unit): Dialog =
                com.elberex.deeplink.dialog.ChangeCompanyDialog(listener)
        }

        override fun getCompanyIdUseCase(): GetCompanyIdUseCase {
            // The use case's dependencies come from the app-wide assembly rather than from the
            // passed dependencies, so the application has to exist before this is called.
            val assembly = BaseApp.getApplication().assembly
            return GetCompanyIdUseCaseImpl(
                assembly.getInstance(CompanyIdProvider::class.java),
                assembly.getInstance(AuthStorage::class.java),
                assembly.getInstance(DomainRepository::class.java)
            )
        }
    }
}
