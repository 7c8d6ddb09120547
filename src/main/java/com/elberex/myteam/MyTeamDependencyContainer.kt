/*
 * Wires the team feature's view models, use cases and repositories: each @Provides method builds
 * one object and fetches its constructor arguments from the global BaseApp assembly by type.
 * Resolution chains, so a lookup for a view model leads to a lookup of its use case, whose
 * provider here asks in turn for MyTeamApiService, MyTeamRetrofitApi or other shared services. The
 * lookups run only when a provider is invoked, so every type asked for must be resolvable at that
 * moment. Three providers carry @Singleton, and the rest construct a new object on every call.
 */
package com.elberex.myteam

import com.elberex.auth_api.usecase.HasUpdateUseCase
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.feather.Provides
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.myteam.data.EmployeeRepository
import com.elberex.myteam.data.FilterRepository
import com.elberex.myteam.data.repository.CategoryFilterRepository
import com.elberex.myteam.data.repository.TeamGroupRepository
import com.elberex.myteam.data.repository.UserFilterRepository
import com.elberex.myteam.screens.employees_tab.check_required.CheckRequiredListViewModel
import com.elberex.myteam.screens.home.MyTeamTabViewModel
import com.elberex.myteam.screens.materials_tab.filter.FilterViewModel
import com.elberex.myteam.screens.materials_tab.filter.category.FilterSelectCategoryViewModel
import com.elberex.myteam.screens.materials_tab.filter.user.FilterSelectUserViewModel
import com.elberex.myteam.screens.materials_tab.material_attempts_list.MaterialAttemptsListViewModel
import com.elberex.myteam.screens.materials_tab.material_list.MaterialListViewModel
import com.elberex.myteam.screens.materials_tab.material_list.check_widget.CheckWidgetViewModel
import com.elberex.myteam.screens.materials_tab.material_status_list.MaterialStatusListViewModel
import com.elberex.myteam.screens.materials_tab.module_list.MaterialModuleListViewModel
import com.elberex.myteam.screens.materials_tab.task_details.TaskDetailViewModel
import com.elberex.myteam.screens.materials_tab.track_details.TrackDetailsViewModel
import com.elberex.myteam.screens.team_select.TeamSelectViewModel
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamRetrofitApi
import com.elberex.myteam.usecase.GetAssignedUsersUseCase
import com.elberex.myteam.usecase.GetCategoriesUseCase
import com.elberex.myteam.usecase.GetCheckCountUseCase
import com.elberex.myteam.usecase.GetCheckRequiredListUseCase
import com.elberex.myteam.usecase.GetFilterUseCase
import com.elberex.myteam.usecase.GetMaterialAttemptListUseCase
import com.elberex.myteam.usecase.GetMaterialListUseCase
import com.elberex.myteam.usecase.GetMaterialStatusListUseCase
import com.elberex.myteam.usecase.GetModuleListUseCase
import com.elberex.myteam.usecase.GetTaskDetailsUseCase
import com.elberex.myteam.usecase.RemoveCommentUseCase
import com.elberex.myteam.usecase.SetFilterUseCase
import com.elberex.myteam.usecase.SetTaskReviewUseCase
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.user_api.data.UserRepository

import javax.inject.Singleton

/**
 * Holds no fields, and no provider takes parameters, because every dependency is fetched inside
 * the method body from the global assembly rather than passed in as an argument.
 */
internal class MyTeamDependencyContainer : DependencyContainer {
    /**
     * Its only dependency is GetMaterialAttemptListUseCase, which the
     * getMaterialAttemptListUseCAse provider further down builds.
     */
    @Provides
    fun materialAttemptsListViewModel() = MaterialAttemptsListViewModel(
        BaseApp.getApplication().getAssembly().getInstance(GetMaterialAttemptListUseCase::class.java),
    )

    /**
     * The provider directly below builds its single use case.
     */
    @Provides
    fun materialStatusListViewModel() = MaterialStatusListViewModel(
        BaseApp.getApplication().getAssembly().getInstance(GetMaterialStatusListUseCase::class.java),
    )

    /**
     * Needs only MyTeamApiService, unlike the attempt-list and check-required use cases, which
     * also take ElberexTimeHandler.
     */
    @Provides
    fun getMaterialStatusListUseCase() = GetMaterialStatusListUseCase(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
    )

    @Provides
    fun materialModuleListViewModel() = MaterialModuleListViewModel(
        BaseApp.getApplication().getAssembly().getInstance(GetModuleListUseCase::class.java),
        BaseApp.getApplication().getAssembly().getInstance(TeamGroupRepository::class.java),
        BaseApp.getApplication().getAssembly().getInstance(UserStorage::class.java),
    )

    /**
     * CheckRequiredListViewModel and MaterialModuleListViewModel both get it through a type lookup.
     */
    @Provides
    fun getModuleListUseCase() = GetModuleListUseCase(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
        BaseApp.getApplication().getAssembly().getInstance(ModuleDescriptionProvider::class.java),
    )

    /**
     * The chain is short: view model, then GetMaterialListUseCase, then MyTeamApiService.
     */
    @Provides
    fun materialListViewModel() = MaterialListViewModel(
        BaseApp.getApplication().getAssembly().getInstance(GetMaterialListUseCase::class.java)
    )

    /**
     * Within this container, only materialListViewModel looks this use case up.
     */
    @Provides
    fun getMaterialListUseCase() = GetMaterialListUseCase(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
    )

    /**
     * Depends on ElberexTimeHandler as well as the API service, like GetCheckRequiredListUseCase.
     */
    @Provides
    fun getMaterialAttemptListUseCAse() = GetMaterialAttemptListUseCase(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
        BaseApp.getApplication().getAssembly().getInstance(ElberexTimeHandler::class.java),
    )

    /**
     * Makes five positional lookups, three of them use cases built here (details, review, comment
     * removal), plus IsNewEntityRepository and NetworkStateProvider.
     */
    @Provides
    fun taskDetailsViewModel(): TaskDetailViewModel = TaskDetailViewModel(
        BaseApp.getApplication().getAssembly().getInstance(GetTaskDetailsUseCase::class.java),
        BaseApp.getApplication().getAssembly().getInstance(SetTaskReviewUseCase::class.java),
        BaseApp.getApplication().getAssembly().getInstance(IsNewEntityRepository::class.java),
        BaseApp.getApplication().getAssembly().getInstance(NetworkStateProvider::class.java),
        BaseApp.getApplication().getAssembly().getInstance(RemoveCommentUseCase::class.java),
    )

    /**
     * Combines UserRepository from the user API with the team API service.
     */
    @Provides
    fun getTaskDetailsUseCase(): GetTaskDetailsUseCase = GetTaskDetailsUseCase(
        BaseApp.getApplication().getAssembly().getInstance(UserRepository::class.java),
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
    )

    @Provides
    fun getCategoriesUseCase(): GetCategoriesUseCase = GetCategoriesUseCase(
        BaseApp.getApplication().getAssembly().getInstance(CategoryFilterRepository::class.java),
    )

    /**
     * Follows the same pattern as the category use case, but goes through UserFilterRepository.
     */
    @Provides
    fun getAssignedUsersUseCase(): GetAssignedUsersUseCase = GetAssignedUsersUseCase(
        BaseApp.getApplication().getAssembly().getInstance(UserFilterRepository::class.java),
    )

    /**
     * Gets its data only through GetCategoriesUseCase, built by the provider above.
     */
    @Provides
    fun filterSelectCategoryViewModel(): FilterSelectCategoryViewModel = FilterSelectCategoryViewModel(
        BaseApp.getApplication().getAssembly().getInstance(GetCategoriesUseCase::class.java),
    )

    /**
     * Gets its data only through GetAssignedUsersUseCase, built by the provider above.
     */
    @Provides
    fun filterSelectUserViewModel(): FilterSelectUserViewModel = FilterSelectUserViewModel(
        BaseApp.getApplication().getAssembly().getInstance(GetAssignedUsersUseCase::class.java),
    )

    /**
     * Both filter repositories wrap MyTeamApiService and are unscoped, so a new one is created for
     * each use case that resolves them.
     */
    @Provides
    fun categoryFilterRepository(): CategoryFilterRepository = CategoryFilterRepository(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
    )

    @Provides
    fun userFilterRepository(): UserFilterRepository = UserFilterRepository(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
    )

    /**
     * Writing and reading the filter go through two separate use cases, each resolving
     * FilterRepository on its own; whether they see the same filter state depends on how the
     * assembly resolves that type.
     */
    @Provides
    fun filterViewModel(): FilterViewModel = FilterViewModel(
        BaseApp.getApplication().getAssembly().getInstance(SetFilterUseCase::class.java),
        BaseApp.getApplication().getAssembly().getInstance(GetFilterUseCase::class.java),
    )

    @Provides
    fun setFilterUseCase(): SetFilterUseCase = SetFilterUseCase(
        BaseApp.getApplication().getAssembly().getInstance(FilterRepository::class.java),
    )

    @Provides
    fun getFilterUseCase(): GetFilterUseCase = GetFilterUseCase(
        BaseApp.getApplication().getAssembly().getInstance(FilterRepository::class.java),
    )

    /**
     * Review and comment removal both go straight to MyTeamApiService, and in this container only
     * taskDetailsViewModel looks them up.
     */
    @Provides
    fun setTaskReviewUseCase(): SetTaskReviewUseCase = SetTaskReviewUseCase(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
    )

    @Provides
    fun removeCommentUseCase(): RemoveCommentUseCase = RemoveCommentUseCase(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
    )

    /**
     * GetCheckRequiredListUseCase is provided further down; because lookups happen at call time,
     * the order in which providers are declared does not affect resolution.
     */
    @Provides
    fun checkRequiredList() = CheckRequiredListViewModel(
        BaseApp.getApplication().getAssembly().getInstance(GetCheckRequiredListUseCase::class.java),
        BaseApp.getApplication().getAssembly().getInstance(GetModuleListUseCase::class.java),
    )

    /**
     * The widget's count comes from GetCheckCountUseCase, built by the provider directly below.
     */
    @Provides
    fun checkWidgetViewModel() = CheckWidgetViewModel(
        BaseApp.getApplication().getAssembly().getInstance(GetCheckCountUseCase::class.java),
    )

    /**
     * Pairs the API service with UserStorage, the same storage type that
     * MaterialModuleListViewModel and TeamGroupRepository receive.
     */
    @Provides
    fun getCheckCountUseCase() = GetCheckCountUseCase(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
        BaseApp.getApplication().getAssembly().getInstance(UserStorage::class.java),
    )

    @Provides
    fun getCheckRequiredListUseCase() = GetCheckRequiredListUseCase(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
        BaseApp.getApplication().getAssembly().getInstance(ElberexTimeHandler::class.java),
    )

    /**
     * Skips the use-case layer and takes MyTeamApiService directly, along with
     * ModuleAvailabilityProvider and HasUpdateUseCase from the auth API.
     */
    @Provides
    fun trackDetailsViewModel() = TrackDetailsViewModel(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamApiService::class.java),
        BaseApp.getApplication().getAssembly().getInstance(ModuleAvailabilityProvider::class.java),
        BaseApp.getApplication().getAssembly().getInstance(HasUpdateUseCase::class.java),
    )

    @Provides
    @Singleton
    fun teamGroupRepository() = TeamGroupRepository(
        BaseApp.getApplication().getAssembly().getInstance(MyTeamRetrofitApi::class.java),
        BaseApp.getApplication().getAssembly().getInstance(KeyValueStore::class.java),
        BaseApp.getApplication().getAssembly().getInstance(UserStorage::class.java)
    )

    /**
     * Takes no constructor arguments, and no provider in this container looks it up.
     */
    @Provides
    @Singleton
    fun employeeRepository() = EmployeeRepository()

    /**
     * Shares IsNewEntityRepository with the task detail and tab view models, and
     * TeamGroupRepository with the module list and tab view models.
     */
    @Provides
    fun teamSelectViewModel() = TeamSelectViewModel(
        BaseApp.getApplication().getAssembly().getInstance(IsNewEntityRepository::class.java),
        BaseApp.getApplication().getAssembly().getInstance(TeamGroupRepository::class.java)
    )

    /**
     * ModuleDescriptionProvider is also a dependency of GetModuleListUseCase, so the tab and
     * module-list screens read module metadata from the same provider type.
     */
    @Provides
    fun myTeamTabViewModel() = MyTeamTabViewModel(
        BaseApp.getApplication().getAssembly().getInstance(ModuleDescriptionProvider::class.java),
        BaseApp.getApplication().getAssembly().getInstance(IsNewEntityRepository::class.java),
        BaseApp.getApplication().getAssembly().getInstance(TeamGroupRepository::class.java),
        BaseApp.getApplication().getAssembly().getInstance(UserStorage::class.java),
    )

    @Provides
    @Singleton
    fun myTeamApi(): MyTeamRetrofitApi {
        // retrofitApi holds the NetworkApiFactory, not an API interface.
        val retrofitApi = BaseApp.getApplication().getAssembly().getInstance(NetworkApiFactory::class.java)
        // build() turns the factory's retrofit into a Retrofit instance, and create() then
        // generates a runtime implementation of MyTeamRetrofitApi from that interface's annotated
        // methods.
        return retrofitApi.retrofit
            .build()
            .create(MyTeamRetrofitApi::class.java)
    }

}
