/*
 * Builds the view models and repositories for the dashboard, profile, global search and
 * pay-attention screens. Each @Provides method looks up its collaborators in the application-wide
 * assembly through BaseApp.getApplication().assembly. Only the user repository comes from the
 * constructor's dependencies. The two search view models do not call globalSearchRepository()
 * directly; they ask the assembly for GlobalSearchRepository, so they share whatever instance the
 * assembly returns for that @Singleton provider.
 */
package com.elberex.profile

import com.elberex.core.app.BaseApp
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.search.api.SearchApi
import com.elberex.feather.Provides
import com.elberex.learningprograms.services.LearningProgramsApiService
import com.elberex.profile.data.GlobalSearchRepository
import com.elberex.profile.data.db.providers.SearchHistoryProvider
import com.elberex.profile.data.repository.PayAttentionRepository
import com.elberex.profile.screens.dashboard.DashboardViewModel
import com.elberex.profile.screens.payattention.deadline.PayAttentionDeadlineViewModel
import com.elberex.profile.screens.profile.ProfileMainInteractor
import com.elberex.profile.screens.profile.ProfileViewModel
import com.elberex.profile.screens.search.GlobalSearchPagerViewModel
import com.elberex.profile.screens.search.page.GlobalSearchViewModel
import com.elberex.profile.utils.IProfileInteractorContextService
import com.elberex.profile.utils.ProfileInteractorContextService
import com.elberex.screens.assembly.DependencyContainer

import javax.inject.Singleton

/**
 * Holds the DashboardDependencies only to read userRepository, which the dashboard and profile
 * view models both receive.
 */
public class DashboardDependencyContainer(
    private val dependencies: DashboardDependencies
) : DependencyContainer {

    @Provides
    fun dashboardViewModel(): DashboardViewModel {
        return DashboardViewModel(
            profileMainInteractor = BaseApp.getApplication().assembly.getInstance(ProfileMainInteractor::class.java),
            userRepository = dependencies.userRepository,
            moduleDescriptionProvider = BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java),
            availabilityProvider = BaseApp.getApplication().assembly.getInstance(ModuleAvailabilityProvider::class.java),
            networkStateProvider = BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java),
            isNewEntityRepository = BaseApp.getApplication().assembly.getInstance(IsNewEntityRepository::class.java)
        )
    }

    @Provides
    fun profileViewModel(): ProfileViewModel {
        return ProfileViewModel(
            favoritesService = BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java),
            userRepository = dependencies.userRepository
        )
    }

    @Provides
    @Singleton
    fun globalSearchRepository(): GlobalSearchRepository {
        // getRetrofit() returns a builder, which is built here before creating the SearchApi
        // implementation.
        val api = BaseApp.getApplication().assembly.getInstance(NetworkApiFactory::class.java).getRetrofit().build()
            .create(SearchApi::class.java)

        val moduleDescription = BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
        val historyProvider = BaseApp.getApplication().assembly.getInstance(SearchHistoryProvider::class.java)
        // The argument order must match GlobalSearchRepository's internal constructor: api, module
        // descriptions, then history provider.
        return GlobalSearchRepository(api, moduleDescription, historyProvider)
    }

    /**
     * The pager and the per-page view model resolve the same repository type, so search types and
     * results come from one source.
     */
    @Provides
    fun globalSearchPagerViewModel(): GlobalSearchPagerViewModel {
        return GlobalSearchPagerViewModel(
            repository = BaseApp.getApplication().assembly.getInstance(GlobalSearchRepository::class.java)
        )
    }

    @Provides
    fun globalSearchViewModel(): GlobalSearchViewModel {
        return GlobalSearchViewModel(
            repository = BaseApp.getApplication().assembly.getInstance(GlobalSearchRepository::class.java)
        )
    }

    @Provides
    internal fun payAttentionDeadlineViewModel(): PayAttentionDeadlineViewModel {
        // Resolves PayAttentionRepository through the assembly, which reaches the @Singleton
        // provider below.
        return PayAttentionDeadlineViewModel(BaseApp.getApplication().assembly.getInstance(PayAttentionRepository::class.java))
    }

    @Provides
    @Singleton
    internal fun payAttentionRepository(): PayAttentionRepository {
        return PayAttentionRepository(BaseApp.getApplication().assembly.getInstance(LearningProgramsApiService::class.java))
    }

    /**
     * Binds the interface to its implementation: the container supplies the concrete service as a
     * parameter, and the method returns it unchanged as IProfileInteractorContextService.
     */
    @Provides
    fun profileInteractorContextService(service: ProfileInteractorContextService): IProfileInteractorContextService = service
}
