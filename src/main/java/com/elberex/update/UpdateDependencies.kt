/*
 * The providers chain together: the API service feeds the use case, and the use case feeds the
 * view model, so asking the assembly for an UpdateViewModel builds the whole chain.
 * UpdateFeatureHolder adds this container after the feature's own container.
 */
package com.elberex.update

import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.IsAppFromMarket
import com.elberex.core.services.WhatsNewController
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.update.market.MarketUpdateViewModel
import com.elberex.update_api.network.UpdateApiService
import com.elberex.update_common.network.UpdateApiServiceImpl
import com.elberex.update_common.usecase.GetUpdateUseCase
import com.elberex.update_common.viewmodel.UpdateViewModel
import javax.inject.Singleton

/**
 * The update feature's own providers: the build lookup on the backend (for a store build or an
 * APK build), its use case and the update screen's view model.
 */
internal class UpdateDependencies : DependencyContainer {

    @Provides
    @Singleton
    fun updateApiService(factory: NetworkApiFactory, @IsAppFromMarket isMarket: Boolean): UpdateApiService =
        UpdateApiServiceImpl(factory, isMarket)

    @Provides
    fun getUpdateUseCase(
        companyIdProvider: CompanyIdProvider,
        updateApiService: UpdateApiService,
        whatsNewController: WhatsNewController,
        authStorage: AuthStorage
    ): GetUpdateUseCase = GetUpdateUseCase(companyIdProvider, updateApiService, whatsNewController, authStorage)

    /**
     * Any request for the abstract UpdateViewModel gets a MarketUpdateViewModel, built on the use
     * case provided above.
     */
    @Provides
    fun updateViewModel(getUpdateUseCase: GetUpdateUseCase): UpdateViewModel = MarketUpdateViewModel(getUpdateUseCase)
}
