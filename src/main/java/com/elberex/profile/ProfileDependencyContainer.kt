/*
 * Gives the app's assembly, through @Provides methods, the profile's resource manager and the two
 * language-setting view models. The parameters of each method are bindings that the same assembly
 * must be able to supply, so these methods only pass them on to the constructors.
 */
package com.elberex.profile

import com.elberex.authorization.usecase.GetContentUseCase
import com.elberex.core.services.LocaleRepository
import com.elberex.core.usecase.GetDownloadsUseCase
import com.elberex.core.usecase.RemoveDownloadsUseCase
import com.elberex.feather.Provides
import com.elberex.profile.screens.profile_settings.locale.ChangeContentLocaleViewModel
import com.elberex.profile.screens.profile_settings.locale.ChangeInterfaceLocaleViewModel
import com.elberex.profile.utils.IResourceManager
import com.elberex.profile.utils.ProfileResourceManager
import com.elberex.screens.assembly.DependencyContainer

/**
 * The profile's bindings besides the dashboard's: the texts of the edit screens and the view
 * models of the language settings.
 */
class ProfileDependencyContainer : DependencyContainer {

    /**
     * Screens ask for the IResourceManager interface, while the assembly builds the concrete
     * ProfileResourceManager it stands for.
     */
    @Provides
    fun resourceManager(manager: ProfileResourceManager): IResourceManager = manager

    @Provides
    internal fun changeInterfaceLocaleViewModel(
        localeRepository: LocaleRepository,
        analyticService: ProfileAnalyticService
    ): ChangeInterfaceLocaleViewModel = ChangeInterfaceLocaleViewModel(localeRepository, analyticService)

    /**
     * Unlike the interface-language model above, this view model also needs the download and
     * content use cases, besides the locale repository and analytics.
     */
    @Provides
    internal fun changeContentLocaleViewModel(
        localeRepository: LocaleRepository,
        getDownloadsUseCase: GetDownloadsUseCase,
        removeDownloadsUseCase: RemoveDownloadsUseCase,
        getContentUseCase: GetContentUseCase,
        analyticService: ProfileAnalyticService
    ): ChangeContentLocaleViewModel = ChangeContentLocaleViewModel(
        localeRepository,
        getDownloadsUseCase,
        removeDownloadsUseCase,
        getContentUseCase,
        analyticService
    )
}
