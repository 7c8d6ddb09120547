/*
 * Builds the widget list and header data for the user's profile screen. The data comes from the
 * server profile response or, offline, from locally stored tests, interviews, learning items and
 * favorites. The online path in getWidgets turns each server widget into a UI model, drops widgets
 * left without content and folds the rating or results widget into the header. The offline path in
 * getLocalWidgets builds widgets itself through getStatistics, getTests,
 * getLearningProgramsWidgets and getFavorites, adding each one only when its module is available.
 * Both paths return a TabsWidgets, and the remaining methods pass likes, favorite changes and
 * is-new markers on to their providers.
 */
package com.elberex.profile.screens.profile

import android.graphics.drawable.GradientDrawable
import com.elberex.attestation.data.db.interview_statistic.InterviewStatistic
import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.SystemExt
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorDescComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.Reward
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.common.KpiSettings
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.providers.AdaptationLinkProvider
import com.elberex.core.providers.ColorProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.screens.kpi.dto.KpiInformation
import com.elberex.core.screens.profile.DeadlineWidgetDtoToComponentDataMapper
import com.elberex.core.screens.profile.FavoriteBeanToWidgetDtoMapper
import com.elberex.core.screens.profile.FavoriteWidgetDtoToComponentDataMapper
import com.elberex.core.screens.profile.MonthFocusWidgetDtoToComponentDataMapper
import com.elberex.core.screens.profile.ProgramWidgetDtoToComponentDataMapper
import com.elberex.core.services.MaintenanceException
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.UpdateException
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.toApiFile
import com.elberex.core.view.results_widget.Amount
import com.elberex.core.view.results_widget.BannersData
import com.elberex.core.view.results_widget.DeadlineContentData
import com.elberex.core.view.results_widget.FavoritesData
import com.elberex.core.view.results_widget.LearningProgramData
import com.elberex.core.view.results_widget.LearningProgramItem
import com.elberex.core.view.results_widget.LikeDto
import com.elberex.core.view.results_widget.MonthFocusData
import com.elberex.core.view.results_widget.OfflineWidget
import com.elberex.core.view.results_widget.PayAttentionDto
import com.elberex.core.view.results_widget.ProfileRatingWidgetDataItem
import com.elberex.core.view.results_widget.ProfileResultsWidgetDataItem
import com.elberex.core.view.results_widget.ProfileWidgetData
import com.elberex.core.view.results_widget.RatingData
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.RewardData
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.core.view.results_widget.TestData
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.events.EventModuleSettings
import com.elberex.info.data.local.InfoMaterialIsNew
import com.elberex.info.data.local.InfoMaterialStatistic
import com.elberex.info.data.local.InfoMaterialViewDate
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.services.repo.LearningProgramMapper
import com.elberex.myteam.screens.employee_details.profile.ProfileStringsProvider
import com.elberex.myteam.screens.employee_details.profile.TabsWidgets
import com.elberex.profile.models.BannersUiModel
import com.elberex.profile.models.PayAttentionModel
import com.elberex.profile.models.SlideUiModel
import com.elberex.profile.services.ProfileApiService
import com.elberex.profile.utils.IProfileInteractorContextService
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.user_api.data.UserRepository
import javax.inject.Inject

/**
 * Interactor behind the profile main screen. Most services arrive by injection, while several
 * mappers and repositories are fetched from the application assembly. isTablet chooses the banner
 * image variant and gradient direction.
 */
class ProfileMainInteractor @Inject constructor(
        private val profileApi: ProfileApiService,
        private val userStorage: UserStorage,
        private val userRepository: UserRepository,
        private val isNewProvider: IsNewEntityRepository,
        private val colorProvider: ColorProvider,
        private val contextInteractor: IProfileInteractorContextService,
        private val errorDescProvider: ErrorDescProvider,
        private val moduleAvailabilityProvider: ModuleAvailabilityProvider,
        private val testLevelProvider: TestLevelProvider,
        private val stringProvider: ProfileStringsProvider,
        private val testProvider: TestProvider,
        private val interviewProvider: InterviewProvider,
        private val testStatisticProvider: TestStatisticProvider,
        private val interviewStatisticProvider: InterviewStatisticProvider,
        val configurationManager: ConfigurationManager,
        private val linkProvider: AdaptationLinkProvider,
        private val infoCompoundProvider: InfoCompoundProvider,
        private val testSettingsProvider: TestSettingsProvider,
        private val appEventBus: AppEventBus,
        @IsTablet private val isTablet: Boolean,
) : Interactor() {

    /**
     * Each lazy lookup from the application assembly is resolved on first use, so a path that
     * never touches a member never resolves it.
     */
    private val moduleDescriptionFactory: ModuleDescriptionProvider by lazy { BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java) }
    private val learningItemsRepository: LearningItemsRepository by lazy { BaseApp.getApplication().assembly.getInstance(LearningItemsRepository::class.java) }
    /**
     * Null when no "kpi" support module is configured or it has no default settings. Otherwise the
     * settings are serialized to JSON and parsed back as KpiSettings with the settings parser's
     * Gson, turning the generic settings shape into the typed class.
     */
    private val kpiSettings: KpiSettings? by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java).getSupportModuleConfiguration("kpi")?.defaultSettings?.let {
            val settingsParser = BaseApp.getApplication().assembly.getInstance(ModuleSettingsParser::class.java)
            settingsParser.gson.fromJson(settingsParser.gson.toJson(it), KpiSettings::class.java)
        }
    }
    /**
     * Resolved eagerly when the interactor is constructed, unlike the lazy members around it;
     * favoriteMapper is created directly.
     */
    private val favoritesService = BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
    private val favoriteMapper = FavoriteBeanToWidgetDtoMapper()
    private val favoriteWidgetMapper: FavoriteWidgetDtoToComponentDataMapper by lazy { BaseApp.getApplication().assembly.getInstance(FavoriteWidgetDtoToComponentDataMapper::class.java) }
    private val learningProgramMapper: LearningProgramMapper by lazy { BaseApp.getApplication().assembly.getInstance(LearningProgramMapper::class.java) }
    private val monthFocusWidgetMapper: MonthFocusWidgetDtoToComponentDataMapper by lazy { BaseApp.getApplication().assembly.getInstance(MonthFocusWidgetDtoToComponentDataMapper::class.java) }
    private val programWidgetMapper: ProgramWidgetDtoToComponentDataMapper by lazy { BaseApp.getApplication().assembly.getInstance(ProgramWidgetDtoToComponentDataMapper::class.java) }
    private val deadlineWidgetMapper: DeadlineWidgetDtoToComponentDataMapper by lazy { BaseApp.getApplication().assembly.getInstance(DeadlineWidgetDtoToComponentDataMapper::class.java) }

    fun isOnline(): Boolean {
        return contextInteractor.isOnline()
    }

    /**
     * Non-suspending overload that sends a whole LikeDto; the suspend overload below sends the id
     * and like value separately.
     */
    fun sendLike(likeDTO: LikeDto) = profileApi.sendLike(likeDTO)

    suspend fun sendLike(id: Int, like: Int) = profileApi.sendLike(id, like)

    /**
     * The declared exceptions come from getProfile; the header fallback may also read local
     * statistics through getStatistics.
     */
    @Throws(MaintenanceException::class, UpdateException::class)
    suspend fun getWidgets(id: Int, managerId: Int): TabsWidgets {
        // Only the success payload is used. Its widgets are changed in place, both by replacing
        // each widget's data and, at the end, by removing the ids collected in deleteWidgets.
        val widgetsData = profileApi.getProfile().success
        // Ids gathered here are removed together at the end, so the later passes can still find
        // widgets by type.
        val deleteWidgets = mutableListOf<Int>()
        val ratingData = widgetsData.widgets.find { it.type == "rating" }?.data as? RatingData

        // Rating is stored before any widget processing, as nulls when there is no rating widget
        // or its data is not RatingData. ProfileChanged then tells UI observers to read it again.
        userStorage.setRating(ratingData?.id, ratingData?.place, ratingData?.points)
        appEventBus.fireEventOnUiThread(CoreEvents.ProfileChanged())

        val widgets = widgetsData.widgets.toMutableList()
        // First pass: replaces raw server data with UI models according to the data's runtime
        // class; data of any other class is left as it is.
        widgets.forEach {
            when (val rawData = it.data) {
                is BannersData -> {
                    // A banner widget with no slides is marked for deletion and keeps its raw
                    // data.
                    if (rawData.slides.isEmpty()) {
                        deleteWidgets.add(it.id)
                    } else {
                        // A null speed becomes 0. Arrows show only when speed is above 0 and there
                        // are at least two slides, so speed 3 with one slide shows no arrows.
                        it.data = BannersUiModel(
                                rawData.speed ?: 0,
                                rawData.slides.map { slide ->
                                    SlideUiModel(
                                            id = slide.entityId,
                                            title = slide.title,
                                            subtitle = slide.subtitle,
                                            image = run {
                                                // Tablets use the desktop image and a right-to-left
                                                // gradient, phones the mobile image and a
                                                // top-to-bottom gradient. A missing image gives an
                                                // empty URL and size 0.
                                                val url: String
                                                val size: Long
                                                if (isTablet) {
                                                    url = slide.image?.desktop?.url.orEmpty()
                                                    size = slide.image?.desktop?.size ?: 0L
                                                } else {
                                                    url = slide.image?.mobile?.url.orEmpty()
                                                    size = slide.image?.mobile?.size ?: 0L
                                                }
                                                ImageModel(FileModel(url, size))
                                            },
                                            deeplink = slide.deeplink,
                                            hasButton = slide.hasButton,
                                            titleColor = slide.titleColor,
                                            subtitleColor = slide.subtitleColor,
                                            buttonBackgroundColor = slide.buttonBackgroundColor,
                                            buttonTextColor = slide.buttonTextColor,
                                            backgroundDimmingColor = slide.backgroundDimmingColor,
                                            backgroundDimmingOpacity = slide.backgroundDimmingOpacity,
                                            showArrows = (rawData.speed ?: 0) > 0 && rawData.slides.size > 1,
                                            gradientOrientation = if (isTablet) GradientDrawable.Orientation.RIGHT_LEFT else GradientDrawable.Orientation.TOP_BOTTOM,
                                    )
                                }
                        )
                    }
                }
                is MonthFocusData -> it.data = WidgetListComponentData(it.name, rawData.map(monthFocusWidgetMapper::map))
                is PayAttentionDto -> {
                    // The events module configuration gates both event items. Its default settings
                    // go through the same JSON round trip as kpiSettings to become
                    // EventModuleSettings, and they stay null when the module is not configured.
                    val eventsConfig = configurationManager.getSupportModuleConfiguration("events")
                    val settings = eventsConfig?.let { config ->
                        val settingsParser = BaseApp.getApplication().assembly.getInstance(ModuleSettingsParser::class.java)
                        settingsParser.gson.fromJson(settingsParser.gson.toJson(config.defaultSettings), EventModuleSettings::class.java)
                    }
                    // Each item is added only when its count is above 0; null counts read as 0 and
                    // null links as empty strings. Today's events also need the events module to
                    // be available and isCalendarAvailable to equal 1. Available events need only
                    // the module, so the item list can end up empty.
                    it.data = PayAttentionModel(
                            name = it.name,
                            items = listOfNotNull(
                                    rawData.learningItems.takeIf { (it?.count ?: 0) > 0 }?.let { PayAttentionModel.Item.LearningItemDeadline(it.count ?: 0, it.link ?: "") },
                                    rawData.eventsToday.takeIf { (it?.count ?: 0) > 0 && eventsConfig?.isAvailable == true && settings?.isCalendarAvailable == 1 }?.let { PayAttentionModel.Item.EventsToday(it.count ?: 0, it.link ?: "") },
                                    rawData.eventsAvailable.takeIf { (it?.count ?: 0) > 0 && eventsConfig?.isAvailable == true }?.let { PayAttentionModel.Item.EventsAvailable(it.count ?: 0, it.link ?: "") }
                            )
                    )
                }
                is FavoritesData -> it.data = WidgetListComponentData(it.name, rawData.favorites.map(favoriteWidgetMapper::map))
                is LearningProgramData -> it.data = WidgetListComponentData(it.name, rawData.learningItems.sortedBy { item -> item.order }.map(programWidgetMapper::map))
                is DeadlineContentData -> rawData.deadlineContent?.let { deadlineContentList -> it.data = WidgetListComponentData(it.name, deadlineContentList.map(deadlineWidgetMapper::map)) }
            }
        }

        // Delete widgets without content

        widgets.forEach {
            // Second pass: favorites and pay_attention widgets are dropped when their converted
            // content is empty. Both casts rely on the first pass having converted that widget's
            // data.
            if (when (it.type) {
                        "favorites" -> (it.data as WidgetListComponentData).isEmpty()
                        "pay_attention" -> (it.data as PayAttentionModel).items.isEmpty()
                        else -> false
                    }
            ) {
                deleteWidgets.add(it.id)
            }
        }

        (widgets.find { it.type == "kpi" }?.data as KpiInformation?)?.setKpiSettings(kpiSettings)
        // Rating and results are kept in locals because the rating widget is always removed below
        // and results may be, yet both still feed the header.
        val rating = widgets.find { it.type == "rating" }
        var results = widgets.find { it.type == "results" }

        (results?.data as? WidgetList<*>)?.let {
            it as WidgetList<ResultData>
            it.removeAll { it.amount.total == 0 }
            it.forEach { it.setShowTotalCount(true) }
            if (it.size > 1) {
                it.sortBy { result -> configurationManager.availableModules.indexOfFirst { module -> module.id == result.moduleId } }
            }
        }

        // Each badge widget becomes a RewardDataComponent made of category rows and reward rows,
        // or is deleted when it produces no reward rows.
        widgets.filter { it.type == "badge" }.onEach { badgeWidget ->
            val pointsBadgesCategory = mutableMapOf<Int, Int>()
            val categories = mutableMapOf<Int, String>()
            val rewardData = badgeWidget.data as RewardData
            val badgeIds = rewardData.badges.map { it.categoryId }
            val categoryComponentData = mutableListOf<ComponentData>()
            // Only categories that at least one badge refers to get a row and a name entry; all
            // other categories are ignored.
            rewardData.categories?.forEach {
                if (it.id in badgeIds) {
                    categories[it.id] = it.name ?: ""

                    val categoryData = ComponentData()
                    categoryData += IdComponent(it.id)
                    categoryData += CategoryComponent(it.name ?: "")
                    categoryData += ItemComponent(it)
                    categoryComponentData.add(categoryData)
                }
            }
            // sortedByDescending on a Boolean puts awarded badges first and keeps the server order
            // within each group.
            val badges = rewardData.badges.sortedByDescending { it.isAwarded }
            val rewardsComponentData = mutableListOf<ComponentData>()
            badges.forEach {
                // With at most one category row, the reward hides its category. A badge whose
                // category has no row gets an empty category name.
                val reward = Reward(it, categories[it.categoryId] ?: "").apply {
                    isHideCategory = categoryComponentData.size <= 1
                }
                val rewardComponentData = ComponentData()
                // A null assignment id becomes 0, the same default sendRewardIsNew uses.
                rewardComponentData += IdComponent(reward.assignmentId ?: 0)
                if (reward.isNew) {
                    rewardComponentData += IsNewComponent
                }
                if (!reward.comment.isNullOrEmpty()) {
                    rewardComponentData += HasCommentComponent
                }
                if (!reward.isAwarded) {
                    rewardComponentData += IsLockComponent
                }
                rewardComponentData += ImageComponent(Image(reward.icon).apply {
                    medium = reward.icon
                })
                rewardComponentData += ImageErrorDescComponent(errorDescProvider.materialStub)
                // Positive scores get a leading plus, so 5 shows "+5" while 0 and -3 show "0" and
                // "-3". Rewards not yet awarded use the description text color.
                rewardComponentData += TitleDescriptionComponent(
                        when {
                            reward.scores <= 0 ->
                                reward.scores.toString()
                            else ->
                                "+" + reward.scores.toString()
                        },
                        reward.name,
                        headlineTextColor = if (reward.isAwarded) colorProvider.headlineTextColor else colorProvider.descriptionTextColor
                )
                rewardComponentData += ItemComponent(reward)
                // The category label appears on a reward row only when there are two or more
                // category rows.
                if (categoryComponentData.isNotEmpty() && categoryComponentData.size > 1)
                    rewardComponentData += CategoryComponent(categories[reward.categoryId] ?: "")
                // Points per category add up only awarded rewards. Awarded badges worth 5 and 10
                // in category 1 give it 15, and a category with no awarded badge gets 0 below.
                if (reward.isAwarded) {
                    pointsBadgesCategory[reward.categoryId] = (pointsBadgesCategory[reward.categoryId] ?: 0) + reward.scores
                }
                rewardsComponentData.add(rewardComponentData)
            }
            // Each category row receives its summed points, looked up by the id stored in its
            // IdComponent.
            categoryComponentData.forEach { categoryComponentData ->
                (categoryComponentData.data[IdComponent::class.java] as? IdComponent)?.id?.let {
                    categoryComponentData += PointsComponent(pointsBadgesCategory[it] ?: 0)
                }
            }

            if (rewardsComponentData.isNotEmpty()) {
                badgeWidget.data = RewardDataComponent(categoryComponentData, rewardsComponentData)
            } else {
                deleteWidgets.add(badgeWidget.id)
            }
        }

        // The rating widget is never shown in the list; its place and points move into the profile
        // header instead.
        rating?.let {
            deleteWidgets.add(it.id)
        }

        // An empty results list is removed here; the earlier step already stripped its zero-total
        // entries.
        results?.let {
            if (it.data is WidgetList<*> && (it.data as WidgetList<*>).size == 0) {
                deleteWidgets.add(it.id)
            }
        }

        val profileRatingWidgetDataItem = rating?.data?.let { data ->
            (data as? RatingData)?.let {
                ProfileRatingWidgetDataItem(it.place, it.points)
            }
        }

        // The header prefers rating place and points. Without rating it uses the server results
        // widget, and local statistics are computed only when there is no results widget at all. A
        // results widget that exists but is empty yields no result item, since its total is 0.
        val resultsWidgetData = profileRatingWidgetDataItem
                ?: (results ?: getStatistics(1))?.data?.let { createProfileResultItem(it) }

        // Missing names become empty strings and a missing last-active time becomes 0.
        val profileWidgetData = ProfileWidgetData(widgetsData.profile.id,
                widgetsData.profile.firstName ?: "",
                widgetsData.profile.lastName ?: "",
                widgetsData.profile.avatar?.toApiFile(),
                widgetsData.profile.lastActive ?: 0L,
                resultsWidgetData,
                null)
        // Removal runs after every lookup, so the header could still read rating and results.
        widgets.removeAll { it.id in deleteWidgets }
        // adapterItems holds the single favorites-count widget built by getDataWidgets.
        return TabsWidgets(
                widgets = widgets,
                adapterItems = getDataWidgets(),
                profileWidgetData = profileWidgetData
        )
    }

    /**
     * Returns the success rate over every result entry except types "events" and "all", counting
     * only modules that are currently available. Returns null when data is not a WidgetList or the
     * counted total is 0.
     */
    private fun createProfileResultItem(data: WidgetData?): ProfileResultsWidgetDataItem? {
        var result: ProfileResultsWidgetDataItem? = null
        val activeAppModules = configurationManager.availableModules.filter { it.isAvailable }

        val moduleIds = activeAppModules.map { it.id }

        if (data is WidgetList<*>) {
            val primitiveResultData = data.filterIsInstance<ResultData>().filter { result -> result.type !in listOf("events", "all") }
            var total = 0
            var success = 0

            primitiveResultData.forEach { item ->
                if (moduleIds.contains(item.moduleId)) {
                    total += item.amount.total
                    success += item.amount.success
                }
            }

            if (total > 0) {
                // The percentage is truncated: 7 successes out of 9 give 77.7, stored as 77.
                val percent = (success.toFloat() / total * 100.0f).toInt()
                result = ProfileResultsWidgetDataItem(percent, total)
            }
        }
        return result
    }

    /**
     * Always a one-element list whose widget carries the current number of favorites.
     */
    private suspend fun getDataWidgets(): MutableList<Widget> {
        val dataWidgetList = mutableListOf<Widget>()

        dataWidgetList.add(Widget(getFavoriteSize()))
        return dataWidgetList
    }

    private suspend fun getFavoriteSize(): Int {
        return favoritesService.getFavorites().size
    }

    /**
     * Builds one widget per available learning_items module that has program items, numbering
     * their order upward from startOrder. Returns null instead of an empty list.
     */
    private suspend fun getLearningProgramsWidgets(startOrder: Int = 4): MutableList<Widget>? {
        var order = startOrder
        val widgets = mutableListOf<Widget>()
        val learningItemModules = configurationManager.availableModules.filter { it.type == "learning_items" && it.isAvailable }
        if (learningItemModules.isEmpty()) return widgets.ifEmpty { null }
        val programItems = mutableListOf<LearningItemModel>()
        learningItemModules.forEach {
            programItems.addAll(learningItemsRepository.getProgramItems(it.id))
        }
        // Items are grouped by module, each group is keyed with that module's configured title,
        // and groups then follow the modules' positions in availableModules.
        programItems.groupBy { it.moduleId }.mapKeys {
            Pair(it.key, it.value.firstOrNull()?.let { item -> configurationManager.getModuleConfiguration(item.moduleId)?.title })
        }.toList().sortedBy { (key, _) ->
            configurationManager.availableModules.indexOfFirst { module -> module.id == key.first }
        }.forEach { (key, value) ->
            val (moduleId, title) = key
            // Each module shows at most its ten items with the highest order, highest first.
            val items = value.sortedByDescending { it.order }.take(10)
            val programsData = items.map {
                programWidgetMapper.map(LearningProgramItem(
                        id = it.id,
                        type = it.contentType,
                        moduleId = it.moduleId,
                        moduleTitle = title,
                        name = it.name,
                        order = it.order,
                        isNew = if (it.status.isNew) 1 else 0,
                        icon = Image(it.image?.origin?.url ?: ""),
                        icon_medium = Image(
                                it.image?.origin?.url ?: ""
                        ),
                        page = 0,
                        points = it.points?.value ?: 0,
                        progress = it.progress.progress.toInt(),
                        status = convertLearningItemsStatus(it.status.status),
                        isRequired = if (it.isRequired) 1 else 0,
                        inRating = if (it.inRating) 1 else 0,
                        isChecked = if (it.status.isChecked) 1 else 0,
                        maxPoints = it.points?.max ?: 0,
                        deadlineTime = it.deadline?.time,
                        deadlineWarning = it.deadline?.warning,
                        startTime = it.progress.endTime,
                        isAvailable = it.offline.isAvailable,
                ))
            }
            // Order advances only for modules that produced a widget. Modules A, empty B and C
            // therefore get orders 4 and 5.
            if (programsData.isNotEmpty()) {
                widgets.add(Widget(9900, title
                        ?: "", order, "learning_items", moduleId, WidgetListComponentData(title, programsData)))
                order++
            }
        }
        return widgets.ifEmpty { null }
    }

    /**
     * Maps StatusMaterial to the status strings the program widget mapper receives; any other
     * status becomes an empty string.
     */
    private fun convertLearningItemsStatus(status: StatusMaterial): String {
        return when (status) {
            StatusMaterial.SUCCESS -> "completed"
            StatusMaterial.ASSIGNED -> "appointed"
            StatusMaterial.IN_PROGRESS -> "in_progress"
            StatusMaterial.FAILURE -> "fail"
            StatusMaterial.ON_CHECKING -> "checking"
            else -> ""
        }
    }

    /**
     * Computes a results widget from local data, used offline and as the online header fallback.
     * Returns null when no entry has a nonzero total.
     */
    private suspend fun getStatistics(order: Int = 1): Widget? {
        val results = WidgetList<ResultData>()

        // The tests and interviews block runs only when an "evaluations" module exists and is
        // available; return@also leaves just this block.
        configurationManager.availableModules.also { modules ->
            if (modules.find { mc -> mc.type == "evaluations" }?.isAvailable != true) return@also

            var success = 0
            var failure = 0
            var pending = 0

            val statistics = testStatisticProvider.getList()
            // Tests without a statistic are skipped. A statistic with currentTurn 0 counts as
            // pending. Otherwise the truncated score percentage is compared with the merged
            // percentGood: 15 of 20 points gives 75, a success when percentGood is 70.
            testProvider.list.forEach { test ->
                val statistic = findTest(test.id, statistics) ?: return@forEach

                if (statistic.currentTurn == 0) {
                    pending++
                } else {
                    val percent = (100.0f / test.maxScores * statistic.userScores).toInt()
                    if (percent >= testSettingsProvider.settings.merge(test.testSettings).percentGood) {
                        success++
                    } else {
                        failure++
                    }
                }
            }
            val amount = Amount(success, failure, pending)
            if (amount.total > 0) {
                val config = configurationManager.getSupportModuleConfiguration("evaluations")
                // The tests and interviews entries both take the evaluations support module's id
                // and title, falling back to -1 and an empty title when it is missing.
                results.add(ResultData("tests", config?.id
                        ?: -1, config?.title ?: "", amount))
            }

            // Counters are reset so the interview entry does not include the test counts.
            success = 0
            failure = 0
            pending = 0

            val interviews = interviewProvider.list
            val iStatistics = interviewStatisticProvider.getList()
            // Interviews without a statistic are skipped. Completed ones count as success and the
            // rest as pending, so the interview failure count stays 0.
            interviews.forEach { test ->
                val statistic = findInterview(test.id, iStatistics) ?: return@forEach

                if (statistic.completed) {
                    success++
                } else {
                    pending++
                }
            }
            val iAmount = Amount(success, failure, pending)
            if (iAmount.total > 0) {
                val config = configurationManager.getSupportModuleConfiguration("evaluations")
                results.add(ResultData("interviews", config?.id
                        ?: -1, config?.title ?: "", iAmount))
            }
        }


        // Learning items are read for each available learning_items module with a
        // direct-availability filter, then counted per module.
        configurationManager.availableModules.also { modules ->
            val learningModules = modules.filter { it.type == "learning_items" && it.isAvailable }
            if (learningModules.isEmpty()) return@also

            val programItems = mutableListOf<LearningItemModel>()
            learningModules.forEach {
                programItems.addAll(learningItemsRepository.getProgramItems(it.id, LearningItemFilterQuery()
                        .apply { setDirectAvailable(true) }))
            }

            val moduleResults = programItems.groupBy { it.moduleId }
            moduleResults.forEach { (moduleId, items) ->
                var success = 0
                var failure = 0
                var pending = 0

                items.forEach {
                    // Only SUCCESS and FAILURE are counted separately; every other status,
                    // assigned included, counts as pending.
                    when (it.status.status) {
                        StatusMaterial.SUCCESS -> success++
                        StatusMaterial.FAILURE -> failure++
                        StatusMaterial.IN_PROGRESS -> pending++
                        StatusMaterial.ON_CHECKING -> pending++
                        else -> pending++
                    }
                }
                val amount = Amount(success, failure, pending)
                if (amount.total > 0) {
                    // The entry title comes from the matching module, falling back to a generic
                    // learning-items string.
                    val config = learningModules.find { it.id == moduleId }
                    results.add(
                            ResultData(
                                    type = "learning_items",
                                    moduleId = moduleId,
                                    title = config?.title ?: stringProvider.getLearningItemsResultsModuleTitle(),
                                    amount = amount
                            )
                    )
                }
            }

        }
        if (results.isEmpty()) {
            return null
        }

        val type = "results"
        val title = moduleDescriptionFactory.getModuleDescription(type)?.title ?: ""
        // Entries follow module positions in availableModules, the same ordering the online
        // results use.
        if (results.size > 1) {
            results.sortBy { result -> configurationManager.availableModules.indexOfFirst { module -> module.id == result.moduleId } }
        }
        return Widget(1488, title, order, type, data = results)
    }

    /**
     * Linear search returning the first statistic with the given id, or null; findInterview does
     * the same for interview statistics.
     */
    private fun findTest(id: Int, testStatistics: List<TestStatistic>): TestStatistic? {
        testStatistics.forEach {
            if (it.id == id) return it
        }
        return null
    }

    private fun findInterview(id: Int, interviewStatistics: List<InterviewStatistic>): InterviewStatistic? {
        interviewStatistics.forEach {
            if (it.id == id) return it
        }
        return null
    }

    /**
     * Builds the test widget from the first level that still has an unfinished test, sorted by
     * test order. Returns null when that yields no tests.
     */
    private fun getTests(order: Int = 3): Widget? {
        val statistics = testStatisticProvider.getList()
        val title = stringProvider.getAttestationWidgetTitle()
        val tests: Array<com.elberex.core.view.results_widget.Test> = findLevelTests(statistics)
                .sortedBy { it.order }
                .map { test ->
                    val isCheck = if (findTest(test.id, statistics)?.isChecking == true) 1 else 0
                    val isChecked = if (test.isChecked) 1 else 0
                    val isNew = if (test.isNew) 1 else 0
                    // A test without a statistic counts as 0 points, so its success flag is 0
                    // whenever percentGood is above 0. Unlike findLevelTests, the float mark is
                    // compared without truncation.
                    val mark = 100.0f / test.maxScores * (findTest(test.id, statistics)?.userScores
                            ?: 0)
                    val success = if (mark < testSettingsProvider.settings.merge(test.testSettings).percentGood) 0 else 1
                    return@map com.elberex.core.view.results_widget.Test(test.id, test.name, test.order, isCheck, isChecked, isNew, success)
                }.toTypedArray()
        return Widget(0, title, order, "test", data = TestData(tests)).takeIf {
            !tests.isEmpty()
        }
    }

    /**
     * Walks levels in order and returns the whole test list of the first level holding a test that
     * has a statistic and is not finished. Finished means at least one turn taken and a truncated
     * mark reaching percentGood. Tests without statistics never stop the walk, and an empty list
     * comes back when no level qualifies.
     */
    private fun findLevelTests(statistics: List<TestStatistic>): List<Test> {
        val levels = testLevelProvider.listOrdered
        levels.forEach {
            val tests = testProvider.getListByLevelId(it.id)
            tests.forEach { test ->
                val statistic = findTest(test.id, statistics) ?: return@forEach
                val mark = (100.0f / test.maxScores * statistic.userScores).toInt()
                val finish = statistic.currentTurn != 0 && mark >= testSettingsProvider.settings.merge(test.testSettings).percentGood
                if (finish) return@forEach
                else return tests
            }
        }
        return listOf()
    }

    /**
     * Favorites are mapped to widget DTOs and then to component data. Returns null when there are
     * none, so no empty favorites widget is built.
     */
    private suspend fun getFavorites(order: Int): Widget? {
        val items = favoritesService.getFavorites(20).map {
            favoriteWidgetMapper.map(favoriteMapper.map(it))
        }
        if (items.isEmpty()) return null
        else {
            val title = stringProvider.getFavoritesWidgetTitle()
            return Widget(0, title, order, "favorites", data = WidgetListComponentData(title, items))
        }
    }

    suspend fun updateMessageCount() {
        isNewProvider.update()
    }

    /**
     * Returns 0 when no "messages" support module is configured or it has no id.
     */
    suspend fun getMessagesCount(): Int =
        configurationManager.getSupportModuleConfiguration("messages")?.id?.let { isNewProvider.getIsNewCount(it) } ?: 0

    /**
     * Records the reward's assignment as new under the "reward" type for the given module.
     */
    suspend fun sendRewardIsNew(moduleId: Int, item: Reward) {
        isNewProvider.addIsNew(moduleId, item.assignmentId ?: 0, "reward")
    }

    suspend fun getExternalLink(url: String, withToken: Boolean): String {
        return linkProvider.get(url, withToken)
    }

    /**
     * Clears the new flag and records the first view of an info material. When no statistic is
     * stored, a default one built here is used instead.
     */
    suspend fun clearInfoIsNew(moduleId: Int, id: Int) {
        var statistic = infoCompoundProvider.getMaterialStatistic(intArrayOf(id)).firstOrNull()
        if (statistic == null) {
            statistic = InfoMaterialStatistic(id, 0, false, true)
        }

        // The is-new record is filed under the material's category, or under 0 when none is found.
        if (statistic.isNew) {
            val category = infoCompoundProvider.getCategoryIdByMaterialId(id)
            val isNewInfoMaterial = InfoMaterialIsNew(id)
            infoCompoundProvider.addMaterialStatisticIsNew(moduleId, isNewInfoMaterial, category
                ?: 0)
        }

        // A view is written only while the stored view date is 0, using the current time in
        // seconds.
        if (statistic.viewDate == 0) {
            infoCompoundProvider.addMaterialStatisticView(InfoMaterialViewDate(id, SystemExt.currentTimeSeconds().toInt()))
        }
    }

    /**
     * Offline assembly: the OfflineWidget carrying reason is added first, favorites use order 0,
     * results 1, tests 3 and learning widgets from 4. The list is sorted by order at the end.
     */
    suspend fun getLocalWidgets(reason: Int): TabsWidgets {
        val widgets = mutableListOf<Widget>(OfflineWidget(reason))

        getFavorites(0)?.let { widgets.add(it) }
        // getStatistics runs even when the results module is unavailable, so the header can still
        // show a success rate without the results widget.
        val resultsWidget = getStatistics(1)
        // addWidget runs its callback only when the module is available, so getTests is never
        // evaluated for an unavailable evaluations module.
        addWidget("results", widgets) { resultsWidget }
        addWidget("evaluations", widgets) { getTests(3) }
        val learningWidgets = getLearningProgramsWidgets(4)
        addWidgetsByModuleId(widgets, learningWidgets)
        val additionalWidgets = getDataWidgets()

        // The header is built from the stored user, with a last-active time of 0.
        val user = userStorage.user
        val rawProfileWidgetData = ProfileWidgetData(
                user.id,
                user.firstName,
                user.lastName,
                user.avatar?.let { fileModel -> ApiFile(fileModel.url, fileModel.size) },
                0L,
                resultsWidget?.let { createProfileResultItem(it.data) },
                null
        )
        // Only the first learning widget found is reordered.
        val learningWidget = widgets.find { it.type == "learning_program" || it.type == "learning_track" || it.type == "learning_items" }
        (learningWidget?.data as? WidgetListComponentData)?.let {
            // Sorting by id and then, stably, by whether an item is new puts new items first, with
            // each group in ascending id order.
            if (it.size > 1) {
                it.sortBy { item -> (item.data[IdComponent::class.java] as? IdComponent)?.id }
            }
            if (it.size > 1) {
                it.sortByDescending { item -> item.data.containsKey(IsNewComponent::class.java) }
            }
        }
        // sortedBy is stable, so widgets that share an order keep the order in which they were
        // added.
        return TabsWidgets(widgets = widgets.sortedBy { it.order }.toMutableList(), profileWidgetData = rawProfileWidgetData, adapterItems = additionalWidgets)
    }

    private fun addWidget(moduleKey: String, widgets: MutableList<Widget>, callback: () -> Widget?) {
        if (moduleAvailabilityProvider.isModuleAvailable(moduleKey)) {
            callback()?.let { widgets.add(it) }
        }
    }

    /**
     * Learning widgets are checked by their module id rather than by a module key.
     */
    private fun addWidgetsByModuleId(widgets: MutableList<Widget>, additionalWidgets: List<Widget>?) {
        additionalWidgets?.forEach {
            if (moduleAvailabilityProvider.isModuleAvailable(it.moduleId)) {
                widgets.add(it)
            }
        }
    }

    /**
     * Clears the favorite flag for the entity identified by type and id.
     */
    suspend fun updateFavorite(type: String, id: Int) {
        favoritesService.updateFavorite(FavoriteOfflineBean().apply {
            setFavorite(false)
            setId(EntityKey(type, id))
        })
    }
}
