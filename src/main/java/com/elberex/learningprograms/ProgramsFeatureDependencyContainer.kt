/*
 * Wires the learning-programs feature together: each provider method builds one view model, use
 * case, repository or network API. Almost every argument is fetched from the global application
 * assembly when the method runs, so BaseApp must already hold its assembly. A few come instead
 * from the ProgramsFeatureDependencies given to the constructor. Data flows upward: Retrofit APIs
 * feed the repositories, repositories and the compound provider feed the use cases, and those feed
 * the view models. Methods marked @Singleton are meant to yield one shared instance, while the
 * rest build a fresh object per request.
 */
package com.elberex.learningprograms

import com.elberex.auth_api.usecase.HasUpdateUseCase
import com.elberex.authorization.usecase.HasUpdateUseCaseImpl
import com.elberex.categories.data.CategoriesProvider
import com.elberex.categories.data.CategoriesRepository
import com.elberex.categories.data.TagsProvider
import com.elberex.categories.data.TagsRepository
import com.elberex.categories.data.network.CategoriesApi
import com.elberex.complain_api.ComplainFeatureApi
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.screens.pdf.FileContextInteractor
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.services.WhatsNewController
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.search.api.SearchApi
import com.elberex.core.trash.TrashCrutchStorage
import com.elberex.core.usecase.RemoveFileUseCase
import com.elberex.feather.Provides
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.db.providers.EventItemsProvider
import com.elberex.learningprograms.data.db.providers.LearningDeadlineProvider
import com.elberex.learningprograms.data.db.providers.LearningItemsProvider
import com.elberex.learningprograms.data.db.providers.LearningItemsStatisticProvider
import com.elberex.learningprograms.data.db.providers.LearningNodesProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.repository.EventItemsRepository
import com.elberex.learningprograms.data.repository.LearningItemCommentsCountRepository
import com.elberex.learningprograms.data.repository.LearningItemSharedFilterRepository
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.data.repository.LearningNodesRepository
import com.elberex.learningprograms.data.repository.LearningSearchRepository
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryDetailsViewModel
import com.elberex.learningprograms.screens.learning_items_list.LearningItemsListViewModel
import com.elberex.learningprograms.screens.learning_items_list.search.LearningItemsSearchViewModel
import com.elberex.learningprograms.screens.longread2.LongReadViewModel
import com.elberex.learningprograms.screens.more_about_screen.MoreAboutViewModel
import com.elberex.learningprograms.screens.reviews.review_edit.EditReviewViewModel
import com.elberex.learningprograms.screens.reviews.review_list.ReviewListViewModel
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.learningprograms.services.LearningProgramsApiService
import com.elberex.learningprograms.services.StatusMaterialProvider
import com.elberex.learningprograms.usecase.GetLongReadContentUseCase
import com.elberex.learningprograms.usecase.GetLongReadMaterialUseCase
import com.elberex.learningprograms.usecase.GetReviewListUseCase
import com.elberex.learningprograms.usecase.GetReviewUseCase
import com.elberex.learningprograms.usecase.SendReviewUseCase
import com.elberex.learningprograms.usecase.UpdateLongReadPageStatisticUseCase
import com.elberex.learningprograms.usecase.UpdateMaterialStatisticUseCase
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * Holds only the external dependencies object and keeps no other state; every other collaborator
 * is resolved afresh through the assembly.
 */
internal class ProgramsFeatureDependencyContainer(
    private val dependencies: ProgramsFeatureDependencies
) : DependencyContainer {

    /**
     * Builds the long-read view model from two content use cases, the page statistic updater, the
     * analytics service and the file removal use case, all resolved when the view model is
     * requested. Those use cases come from the providers below.
     */
    @Provides
    fun longReadViewModel() = LongReadViewModel(
        BaseApp.getApplication().assembly.getInstance(GetLongReadMaterialUseCase::class.java),
        BaseApp.getApplication().assembly.getInstance(GetLongReadContentUseCase::class.java),
        BaseApp.getApplication().assembly.getInstance(UpdateLongReadPageStatisticUseCase::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java),
        BaseApp.getApplication().assembly.getInstance(RemoveFileUseCase::class.java)
    )

    /**
     * Pairs the compound provider with the user repository from the feature dependencies, the one
     * part of the long-read chain not taken from the assembly.
     */
    @Provides
    fun getProgramMaterialUseCase() = GetLongReadMaterialUseCase(
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java),
        dependencies.userRepository()
    )

    /**
     * Builds the content use case from download state, file context and the web view asset loader,
     * none of which is created in this container.
     */
    @Provides
    fun getLongReadContentUseCase() = GetLongReadContentUseCase(
        BaseApp.getApplication().assembly.getInstance(FileDownloadStateProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(FileContextInteractor::class.java),
        BaseApp.getApplication().assembly.getInstance(WebViewAssetLoaderProvider::class.java)
    )

    /**
     * Each request builds a new statistic use case around the compound provider resolved from the
     * assembly.
     */
    @Provides
    fun updateMaterialUseCase() = UpdateMaterialStatisticUseCase(
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java),
    )

    /**
     * Uses the same wiring as the material statistic use case above, for long-read page
     * statistics.
     */
    @Provides
    fun updateLongReadPageStatisticUseCase() = UpdateLongReadPageStatisticUseCase(
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java),
    )

    /**
     * Takes the support repository from the feature dependencies and HasUpdateUseCase, which the
     * hasUpdateUseCase provider here satisfies with HasUpdateUseCaseImpl; the rest are
     * repositories and services from the assembly.
     */
    @Provides
    fun trajectoryDetailsViewModel() = TrajectoryDetailsViewModel(
        BaseApp.getApplication().assembly.getInstance(LearningItemsRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java),
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java),
        dependencies.supportRepository(),
        BaseApp.getApplication().assembly.getInstance(IsNewEntityRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningItemCommentsCountRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(HasUpdateUseCase::class.java)
    )

    /**
     * Receives the singleton shared filter repository, so list instances created at different
     * times get the same filter object.
     */
    @Provides
    fun trajectoryListViewModel() = LearningItemsListViewModel(
        BaseApp.getApplication().assembly.getInstance(LearningItemSharedFilterRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningItemsRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(IsNewEntityRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java),
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java),
    )

    /**
     * Search needs only network state and the search repository, which itself builds on the items
     * and nodes repositories.
     */
    @Provides
    fun trajectorySearchViewModel() = LearningItemsSearchViewModel(
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningSearchRepository::class.java),
    )

    @Provides
    @Singleton
    fun learningItemsRepository() = LearningItemsRepository(
        BaseApp.getApplication().assembly.getInstance(LearningItemsApi::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningItemsProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningItemsStatisticProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningNodesRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningProgramHelper::class.java),
        BaseApp.getApplication().assembly.getInstance(DeadlineProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(CategoriesRepository::class.java),

        BaseApp.getApplication().assembly.getInstance(TagsRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(FavoritesCompoundProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(CertificateProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(DownloadManager::class.java),

        BaseApp.getApplication().assembly.getInstance(IsNewEntityRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(EventItemsRepository::class.java)
    )

    /**
     * Event items pair the items API with their own database provider, and the items repository
     * above depends on this one.
     */
    @Provides
    @Singleton
    fun eventItemsRepository() = EventItemsRepository(
        BaseApp.getApplication().assembly.getInstance(LearningItemsApi::class.java),
        BaseApp.getApplication().assembly.getInstance(EventItemsProvider::class.java),
    )

    /**
     * Categories use their own CategoriesApi, while tags below reuse LearningItemsApi with a
     * TagsProvider.
     */
    @Provides
    @Singleton
    fun categoriesRepository() = CategoriesRepository(
        BaseApp.getApplication().assembly.getInstance(CategoriesApi::class.java),
        BaseApp.getApplication().assembly.getInstance(CategoriesProvider::class.java)
    )

    @Provides
    @Singleton
    fun tagsRepository() = TagsRepository(
        BaseApp.getApplication().assembly.getInstance(LearningItemsApi::class.java),
        BaseApp.getApplication().assembly.getInstance(TagsProvider::class.java)
    )

    /**
     * Nodes combine the items API with node and deadline storage, and both the items and the
     * search repositories depend on this singleton.
     */
    @Provides
    @Singleton
    fun nodesRepository() = LearningNodesRepository(
        BaseApp.getApplication().assembly.getInstance(LearningItemsApi::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningNodesProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningDeadlineProvider::class.java)
    )

    /**
     * Builds search from SearchApi together with the items and nodes repositories, material
     * status, the compound provider and the stored user.
     */
    @Provides
    @Singleton
    fun searchRepository() = LearningSearchRepository(
        BaseApp.getApplication().assembly.getInstance(SearchApi::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningItemsRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningNodesRepository::class.java),
        BaseApp.getApplication().assembly.getInstance(StatusMaterialProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java),
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
    )

    /**
     * It has no dependencies, and its singleton scope is what lets every requester share the same
     * filter instance.
     */
    @Provides
    @Singleton
    fun learningItemsSharedDataRepository() = LearningItemSharedFilterRepository()

    /**
     * Review editing combines sending and loading a review, and each of those use cases is built
     * fresh by the providers below.
     */
    @Provides
    fun editReviewViewModel(): EditReviewViewModel {
        return EditReviewViewModel(
            BaseApp.getApplication().assembly.getInstance(SendReviewUseCase::class.java),
            BaseApp.getApplication().assembly.getInstance(GetReviewUseCase::class.java)
        )
    }

    /**
     * Loads a review using the stored user and the programs API service.
     */
    @Provides
    fun getReviewUseCase(): GetReviewUseCase {
        return GetReviewUseCase(
            BaseApp.getApplication().assembly.getInstance(UserStorage::class.java),
            BaseApp.getApplication().assembly.getInstance(LearningProgramsApiService::class.java)
        )
    }

    /**
     * Sending needs only the programs API service.
     */
    @Provides
    fun sendReviewUseCase(): SendReviewUseCase {
        return SendReviewUseCase(
            BaseApp.getApplication().assembly.getInstance(LearningProgramsApiService::class.java),
        )
    }

    /**
     * Pairs the review list use case with ComplainFeatureApi from the assembly.
     */
    @Provides
    fun reviewListViewModel(): ReviewListViewModel {
        return ReviewListViewModel(
            BaseApp.getApplication().assembly.getInstance(GetReviewListUseCase::class.java),
            BaseApp.getApplication().assembly.getInstance(ComplainFeatureApi::class.java)
        )
    }

    /**
     * Unlike the single-review use case, this one also takes the complain repository from the
     * feature dependencies.
     */
    @Provides
    fun getReviewListUseCase(): GetReviewListUseCase {
        return GetReviewListUseCase(
            BaseApp.getApplication().assembly.getInstance(LearningProgramsApiService::class.java),
            BaseApp.getApplication().assembly.getInstance(UserStorage::class.java),
            dependencies.complainRepository()
        )
    }

    @Provides
    fun getLearningItemCommentsCountRepository(): LearningItemCommentsCountRepository {
        return LearningItemCommentsCountRepository(
            BaseApp.getApplication().assembly.getInstance(LearningItemsApi::class.java),
            BaseApp.getApplication().assembly.getInstance(LearningItemsProvider::class.java)
        )
    }

    /**
     * The MoreAbout view model is given the shared items repository and network state.
     */
    @Provides
    fun getMoreAboutViewModel(): MoreAboutViewModel {
        return MoreAboutViewModel(
            BaseApp.getApplication().assembly.getInstance(LearningItemsRepository::class.java),
            BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
        )
    }

    @Provides
    fun hasUpdateUseCase(@AppVersion appVersion: String): HasUpdateUseCase {
        return HasUpdateUseCaseImpl(
            appVersion,
            BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java),
            dependencies.updateApiService(),
            BaseApp.getApplication().assembly.getInstance(WhatsNewController::class.java),
            BaseApp.getApplication().assembly.getInstance(TrashCrutchStorage::class.java)
        )
    }

    @Provides
    @Singleton
    fun learningItemsApi(apiFactory: NetworkApiFactory): LearningItemsApi {
        return apiFactory.retrofit.build().create(LearningItemsApi::class.java)
    }

    /**
     * Uses the same construction as learningItemsApi, for the categories endpoints.
     */
    @Provides
    @Singleton
    fun categoriesApi(apiFactory: NetworkApiFactory): CategoriesApi {
        return apiFactory.retrofit.build().create(CategoriesApi::class.java)
    }

    /**
     * Uses the same construction again, for the SearchApi used by the search repository.
     */
    @Provides
    @Singleton
    fun searchApi(apiFactory: NetworkApiFactory): SearchApi {
        return apiFactory.retrofit.build().create(SearchApi::class.java)
    }
}
