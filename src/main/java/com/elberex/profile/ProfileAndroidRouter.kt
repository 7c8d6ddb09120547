/*
 * Routes navigation for the profile area. It either switches screens locally through BaseRouter's
 * forward, setRoot and navigate, or builds a deeplink string with another module's formatter and
 * hands it to ModuleManager. Callers either call a start method directly or build a
 * LegacyNavigation command with a companion factory and pass it to navigate, which dispatches on
 * the command's runtime type. start builds the first screen stack from an optional deeplink read
 * by ProfileParser. The ModuleManager is looked up lazily from the application assembly, so only
 * the cross-module paths need it.
 */
package com.elberex.profile

import android.content.Intent
import android.os.Build

import androidx.core.content.ContextCompat

import com.data.rewards.screens.reward_details.RewardDetailsArguments
import com.data.rewards.screens.reward_details.RewardDetailsScreen
import com.data.rewards.screens.rewards.RewardsInfinityScreen
import com.data.rewards.screens.rewards.RewardsInfinityScreenArguments
import com.elberex.attestation.deeplinks.AttestationCategory
import com.elberex.attestation.deeplinks.AttestationFormatter
import com.elberex.attestation.deeplinks.AttestationFormatterArguments
import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Category
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ResultType
import com.elberex.core.data.Reward
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.cropper_screen.CropperAndroidScreen
import com.elberex.core.screens.cropper_screen.CropperScreenArguments
import com.elberex.core.screens.cropper_screen.CropperScreenCallback
import com.elberex.discover.deeplinks.DiscoverFormatter
import com.elberex.discover.deeplinks.DiscoverFormatterArguments
import com.elberex.events.deeplinks.EventCalendar
import com.elberex.events.deeplinks.EventCategory
import com.elberex.events.deeplinks.EventsFormatter
import com.elberex.events.deeplinks.EventsFormatterArguments
import com.elberex.gift_store.deeplinks.GiftStoreFormatter
import com.elberex.gift_store.deeplinks.GiftStoreFormatterArguments
import com.elberex.info.deeplinks.InfoFormatter
import com.elberex.info.deeplinks.InfoFormatterArguments
import com.elberex.learningprograms.ProgramsFeatureApi
import com.elberex.learningprograms.deeplinks.LearningItemsFormatter
import com.elberex.learningprograms.deeplinks.LearningProgramFormatter
import com.elberex.learningprograms.deeplinks.LearningProgramFormatterArguments
import com.elberex.message_chat.deeplinks.MessagesFormatter
import com.elberex.message_chat.deeplinks.MessagesFormatterArguments
import com.elberex.modules.ModuleArguments
import com.elberex.myteam.deeplinks.MyTeamFormatter
import com.elberex.myteam.deeplinks.MyTeamFormatterArguments
import com.elberex.myteam.screens.employee_details.progress.month_focus_details.MonthFocusDetailsScreen
import com.elberex.myteam.screens.employee_details.progress.month_focus_details.MonthFocusDetailsScreenArguments
import com.elberex.profile.deeplinks.ProfilePage
import com.elberex.profile.deeplinks.ProfileParsedData
import com.elberex.profile.deeplinks.ProfileParser
import com.elberex.profile.screens.dashboard.DashboardScreen
import com.elberex.profile.screens.deadline_content.DeadlineContentArguments
import com.elberex.profile.screens.deadline_content.DeadlineContentScreen
import com.elberex.profile.screens.downloads.DownloadsAndroidScreen
import com.elberex.profile.screens.edit.ProfileEditPhoneScreen
import com.elberex.profile.screens.favorites.FavoriteMaterialsListScreen
import com.elberex.profile.screens.info.InfoScreen
import com.elberex.profile.screens.payattention.deadline.PayAttentionDeadlineScreen
import com.elberex.profile.screens.profile.ProfileScreen
import com.elberex.profile.screens.profile_settings.ProfileSettingsScreen
import com.elberex.profile.screens.profile_settings.locale.ChangeContentLocaleScreen
import com.elberex.profile.screens.profile_settings.locale.ChangeInterfaceLocaleScreen
import com.elberex.profile.screens.search.GlobalSearchPagerScreen
import com.elberex.rating.deeplinks.RatingFormatter
import com.elberex.rating.deeplinks.RatingFormatterArguments
import com.elberex.results.deeplinks.ResultsFormatter
import com.elberex.results.deeplinks.ResultsFormatterArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.tasks.deeplinks.TasksFormatter
import com.elberex.tasks.deeplinks.TasksFormatterArguments
import com.elberex.modules.ModuleManager
import com.elberex.tasks.deeplinks.WebUrlConsts as TasksWebUrlConsts
import com.elberex.myteam.deeplinks.WebUrlConsts as MyTeamWebUrlConsts
import com.elberex.message_chat.deeplinks.WebUrlConsts as MessagesWebUrlConsts
import com.elberex.results.deeplinks.WebUrlConsts as ResultsWebUrlConsts

import javax.inject.Inject

/**
 * The injected Router is only passed on to BaseRouter. This class holds no screen state of its own
 * beyond the parser and the lazily resolved moduleManager.
 */
class ProfileAndroidRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) :
    BaseRouter(router) {

    /**
     * Each pair below is a factory function plus the command class it returns. The class is a
     * LegacyNavigation that carries the ids the destination needs. navigate matches these classes
     * with is checks. The classes are nested in the companion, so navigate can name them without
     * qualification. Commands without fields are plain new instances on each call, and only their
     * type matters when navigate dispatches.
     */
    companion object {

        fun toChangeInterfaceLocaleScreen() = ToChangeInterfaceLocaleScreen()
        class ToChangeInterfaceLocaleScreen : LegacyNavigation()

        fun toChangeContentLocaleScreen() = ToChangeContentLocaleScreen()
        class ToChangeContentLocaleScreen : LegacyNavigation()

        /**
         * trackId and programId are nullable and are passed through as they are to
         * LearningItemsFormatter.Arguments in navigate. moduleId is always required.
         */
        fun toLearningItem(moduleId: Int, trackId: Int?, programId: Int?) =
            ToLearningItem(moduleId, trackId, programId)
        class ToLearningItem(val moduleId: Int, val trackId: Int?, val programId: Int?) :
            LegacyNavigation()

        fun toResultsKpiScreen(moduleId: Int) = ToResultsKpiScreen(moduleId)
        class ToResultsKpiScreen(val moduleId: Int) : LegacyNavigation()

        /**
         * The factory is named toRewardsCategoryDetailsScreen, but it returns
         * ToRewadsCategoryDetailsScreen, and navigate matches on that class name as spelled.
         */
        fun toRewardsCategoryDetailsScreen(id: Int, name: String, userId: Int) =
            ToRewadsCategoryDetailsScreen(id, name, userId)
        class ToRewadsCategoryDetailsScreen(val id: Int, val name: String, val userId: Int) :
            LegacyNavigation()

        fun toProfileRewardsScreen(userId: Int) = ToProfileRewardsScreen(userId)
        class ToProfileRewardsScreen(val userId: Int) : LegacyNavigation()

        /**
         * The default of -1 for filterModuleId lives only on this factory. The ToResultsScreen
         * constructor has no default, so building the class directly needs all three values. The
         * value reaches ResultsFormatterArguments.moduleIdFilter unchanged.
         */
        fun toResultsScreen(
            moduleId: Int,
            type: ResultType,
            filterModuleId: Int = -1
        ) =
            ToResultsScreen(moduleId, type, filterModuleId)
        class ToResultsScreen(
            val moduleId: Int,
            val type: ResultType,
            val filterModuleId: Int,
        ) : LegacyNavigation()

        fun toMyTeamScreen(moduleId: Int, managerId: Int) = ToMyTeamScreen(moduleId, managerId)
        class ToMyTeamScreen(val moduleId: Int, val managerId: Int) : LegacyNavigation()

        fun toDiscoverMainScreen(moduleId: Int) = ToDiscoverMainScreen(moduleId)
        class ToDiscoverMainScreen(val moduleId: Int) : LegacyNavigation()

        fun toDiscoverScreen(moduleId: Int, id: Int) = ToDiscoverScreen(moduleId, id)
        class ToDiscoverScreen(val moduleId: Int, val id: Int) : LegacyNavigation()
        
        fun toMonthFocusDetailsScreen() = ToMonthFocusDetailsScreen()
        class ToMonthFocusDetailsScreen : LegacyNavigation()
        
        fun toSurveyScreen(moduleId: Int, id: Int) = ToSurveyScreen(moduleId, id)
        class ToSurveyScreen(val moduleId: Int, val id: Int) : LegacyNavigation()

        fun toTestScreen(moduleId: Int, id: Int) = ToTestScreen(moduleId, id)
        class ToTestScreen(val moduleId: Int, val id: Int) : LegacyNavigation()

        fun toTestMainScreen(moduleId: Int) = ToTestMainScreen(moduleId)
        class ToTestMainScreen(val moduleId: Int) : LegacyNavigation()

        fun toInfoUserScreen() = ToInfoUserScreen()
        class ToInfoUserScreen : LegacyNavigation()

        fun toInfoMaterialScreen(moduleId: Int, categoryId: Int, id: Int) =
            ToInfoMaterialScreen(moduleId, categoryId, id)
        class ToInfoMaterialScreen(val moduleId: Int, val categoryId: Int, val id: Int) :
            LegacyNavigation()

        /**
         * isInteractive defaults to true here and on the class. In navigate, true sends id as
         * moduleCategoryId and false sends it as categoryId.
         */
        fun toInfoCategoryScreen(moduleId: Int, id: Int, isInteractive: Boolean = true) =
            ToInfoCategoryScreen(moduleId, id, isInteractive)
        class ToInfoCategoryScreen(
            val moduleId: Int,
            val id: Int,
            val isInteractive: Boolean = true
        ) : LegacyNavigation()

        fun toRatingDetailsScreen(moduleId: Int, id: Int) = ToRatingDetailsScreen(moduleId, id)
        class ToRatingDetailsScreen(val moduleId: Int, val id: Int) : LegacyNavigation()

        fun toRatingScreen(moduleId: Int) = ToRatingScreen(moduleId)
        class ToRatingScreen(val moduleId: Int) : LegacyNavigation()

        fun toFavoritesScreen() = ToFavoritesScreen()
        class ToFavoritesScreen : LegacyNavigation()

        fun toGiftShopScreen(moduleId: Int, id: Int) = ToGiftShopScreen(moduleId, id)
        class ToGiftShopScreen(val moduleId: Int, val id: Int) : LegacyNavigation()

        fun toEventScreen(moduleId: Int, id: Int) = ToEventScreen(moduleId, id)
        class ToEventScreen(val moduleId: Int, val id: Int) : LegacyNavigation()

        fun toCompetenciesScreen(moduleId: Int, id: Int) = ToCompetenciesScreen(moduleId, id)
        class ToCompetenciesScreen(val moduleId: Int, val id: Int) : LegacyNavigation()

        fun toTaskScreen(moduleId: Int, id: Int) = ToTaskScreen(moduleId, id)
        class ToTaskScreen(val moduleId: Int, val id: Int) : LegacyNavigation()

        fun toDownloadsScreen() = ToDownloadsScreen()
        class ToDownloadsScreen : LegacyNavigation()

        fun toProfileSettingsScreen() = ToProfileSettingsScreen()
        class ToProfileSettingsScreen : LegacyNavigation()

        /**
         * items is handed on as the same List reference to DeadlineContentArguments in navigate.
         * No copy is made here.
         */
        fun toDeadlineContentScreen(name: String, items: List<ComponentData>) =
            ToDeadlineContentScreen(name, items)
        class ToDeadlineContentScreen(val name: String, val items: List<ComponentData>) :
            LegacyNavigation()

        fun toEmployeeScreen(moduleId: Int, employeeId: Int, managerId: Int) =
            ToEmployeeScreen(moduleId, employeeId, managerId)
        class ToEmployeeScreen(val moduleId: Int, val employeeId: Int, val managerId: Int) :
            LegacyNavigation()

        fun toMessagesScreen(moduleId: Int) = ToMessagesScreen(moduleId)
        class ToMessagesScreen(val moduleId: Int) : LegacyNavigation()

        fun toProfileScreen() = ToProfileScreen()
        class ToProfileScreen : LegacyNavigation()

        fun toGlobalSearchScreen() = ToGlobalSearchScreen()
        class ToGlobalSearchScreen : LegacyNavigation()

        /**
         * The factory is named toRewardDetailsScreen, but the class is
         * ToProfileRewardDetailsScreen. navigate sends it to startRewardDetailsScreen, so reward
         * clicks and direct calls build the same arguments.
         */
        fun toRewardDetailsScreen(reward: Reward, userId: Int) =
            ToProfileRewardDetailsScreen(reward, userId)
        class ToProfileRewardDetailsScreen(val reward: Reward, val userId: Int) :
            LegacyNavigation()

        fun toLearningItemDeadline() = ToLearningItemDeadline()
        class ToLearningItemDeadline : LegacyNavigation()

        /**
         * This command and the next one carry no module id. navigate looks up the events module in
         * config when the command is handled, not when it is created.
         */
        fun toEventsToday() = ToEventsToday()
        class ToEventsToday : LegacyNavigation()

        fun toEventsAvailable() = ToEventsAvailable()
        class ToEventsAvailable : LegacyNavigation()
    }

    /**
     * One ProfileParser per router instance. Only start uses it.
     */
    private val parser = ProfileParser()

    /**
     * The lookup runs on first access through Kotlin's lazy, which is synchronized by default. The
     * assembly must be able to supply ModuleManager by then. Paths that only call forward or
     * setRoot never trigger it.
     */
    private val moduleManager by lazy {
        BaseApp.application.assembly.getInstance(ModuleManager::class.java)
    }

    /**
     * The raw deeplink string goes to ModuleManager.route. The other cross-module methods call
     * forward or replace instead. Only the ToEventsToday and ToEventsAvailable branches of
     * navigate call this.
     */
    fun openDeeplink(deeplink: String) {
        moduleManager.route(deeplink)
    }

    /**
     * Both feature APIs are fetched from the assembly before the base class handles the arguments.
     * The returned instances are not kept, so only the lookups themselves, and their order before
     * super.handleArguments, matter here.
     */
    override fun handleArguments(arguments: ModuleArguments?) {
        BaseApp.application.assembly.getInstance(ProgramsFeatureApi::class.java)
        BaseApp.application.assembly.getInstance(DashboardFeatureApi::class.java)
        super.handleArguments(arguments)
    }

    /**
     * Every step is handed to addScreenToBuffer as a lambda rather than called directly, and the
     * lambdas are added in stack order. Dashboard is always the root, and the deeplink only
     * decides what goes on top of it. Only the null-deeplink path marks the current screen as
     * "home".
     */
    override fun start(deeplink: Deeplink?) {
        if (deeplink != null) {
            val data: ProfileParsedData = parser.parse(deeplink)
            // This root step is added first whatever page the parser returns. A page that is
            // neither INFO nor UNTIL_TOMORROW leaves only the dashboard buffered.
            addScreenToBuffer { setRoot(DashboardScreen::class.java, DashboardScreen.Arguments(module.id)) }
            if (data.page === ProfilePage.INFO) {
                // For an INFO page, ProfileScreen is always stacked, and nextPage may add one more
                // screen. For example, nextPage FAVORITES gives Dashboard, ProfileScreen,
                // FavoriteMaterialsListScreen. Any nextPage other than FAVORITES, DOWNLOADS or
                // SETTINGS stops at ProfileScreen.
                addScreenToBuffer { forward(ProfileScreen::class.java) }
                if (data.nextPage == ProfilePage.FAVORITES) addScreenToBuffer { forward(
                    FavoriteMaterialsListScreen::class.java
                )
                } else if (data.nextPage == ProfilePage.DOWNLOADS) addScreenToBuffer { forward(
                    DownloadsAndroidScreen::class.java)
                } else if (data.nextPage == ProfilePage.SETTINGS) addScreenToBuffer { forward(
                    ProfileSettingsScreen::class.java)
                }
            } else if (data.page === ProfilePage.UNTIL_TOMORROW) {
                // This goes through this router's own navigate, which turns ToLearningItemDeadline
                // into a forward to PayAttentionDeadlineScreen on top of the dashboard.
                addScreenToBuffer { navigate(toLearningItemDeadline()) }
            }
        } else addScreenToBuffer {
            // With no deeplink, the dashboard is set as root and marked "home" inside the same
            // buffered lambda, so the mark applies to the screen just set.
            setRoot(DashboardScreen::class.java, DashboardScreen.Arguments(module.id))
            addMarkToCurrentScreen("home")
        }
    }

    fun startDownloadsScreen() {
        forward(DownloadsAndroidScreen::class.java)
    }

    /**
     * This overload takes two non-null Ints and uses LearningProgramFormatter with isRoot = true.
     * The three-argument overload further down takes nullable ids and uses LearningItemsFormatter
     * instead. Kotlin picks between them by argument count and types.
     */
    fun startLearningProgramScreen(moduleId: Int, learningProgramId: Int) {
        moduleManager.forward(
            LearningProgramFormatter().format(
                LearningProgramFormatterArguments(
                    moduleId = moduleId,
                    id = learningProgramId,
                    isRoot = true
                )
            )
        )
    }

    /**
     * Only moduleId is set, so every other field keeps the LearningProgramFormatterArguments
     * default. isRoot is not set to true here, unlike the single-program call above.
     */
    fun startLearningProgramsScreen(moduleId: Int) {
        moduleManager.forward(
            LearningProgramFormatter().format(
                LearningProgramFormatterArguments(
                    moduleId = moduleId
                )
            )
        )
    }

    /**
     * A survey is opened through the attestation module with category INTERVIEWS. Tests and
     * competency tests use the same formatter with TESTS or COMPETENCIES.
     */
    fun startSurveyScreen(moduleId: Int, surveyId: Int) {
        moduleManager.forward(
            AttestationFormatter().format(
                AttestationFormatterArguments(
                    moduleId = moduleId,
                    category = AttestationCategory.INTERVIEWS,
                    id = surveyId,
                    isRoot = true
                )
            )
        )
    }

    /**
     * categoryId and materialId go into separate fields. The formatter receives both the category
     * and the material id inside it.
     */
    fun startInfoMaterialScreen(moduleId: Int, categoryId: Int, materialId: Int) {
        moduleManager.forward(
            InfoFormatter().format(
                InfoFormatterArguments(
                    moduleId = moduleId,
                    categoryId = categoryId,
                    id = materialId,
                    isRoot = true
                )
            )
        )
    }

    /**
     * Identical to startSurveyScreen except for the TESTS category.
     */
    fun startTestScreen(moduleId: Int, testId: Int) {
        moduleManager.forward(
            AttestationFormatter().format(
                AttestationFormatterArguments(
                    moduleId = moduleId,
                    category = AttestationCategory.TESTS,
                    id = testId,
                    isRoot = true
                )
            )
        )
    }

    /**
     * Builds the same AttestationFormatterArguments as startCompetenciesScreen, with category
     * COMPETENCIES, the given id and isRoot = true.
     */
    fun startCompetencyTestScreen(moduleId: Int, testId: Int) {
        moduleManager.forward(
            AttestationFormatter().format(
                AttestationFormatterArguments(
                    moduleId = moduleId,
                    category = AttestationCategory.COMPETENCIES,
                    id = testId,
                    isRoot = true
                )
            )
        )
    }

    /**
     * A single event is opened in the Assigned category with isSingleScreen = true. isSingleScreen
     * stands where the other formatters take isRoot.
     */
    fun startEventScreen(moduleId: Int, id: Int) {
        moduleManager.forward(
            EventsFormatter().format(
                EventsFormatterArguments(
                    moduleId = moduleId,
                    category = EventCategory.Assigned,
                    eventId = id,
                    isSingleScreen = true
                )
            )
        )
    }

    /**
     * This overload differs from startEventScreen only in using EventCategory.Completed. The
     * one-argument startPlansScreen further down opens the Completed list through replace.
     */
    fun startPlansScreen(moduleId: Int, id: Int) {
        moduleManager.forward(
            EventsFormatter().format(
                EventsFormatterArguments(
                    moduleId = moduleId,
                    category = EventCategory.Completed,
                    eventId = id,
                    isSingleScreen = true
                )
            )
        )
    }

    /**
     * A single task is opened on the TASKS tab. The list variant, startTasksScreen, sets only
     * moduleId.
     */
    fun startTaskScreen(moduleId: Int, id: Int) {
        moduleManager.forward(
            TasksFormatter().format(
                TasksFormatterArguments(
                    moduleId = moduleId,
                    tab = TasksWebUrlConsts.Tab.TASKS,
                    id = id,
                    isRoot = true
                )
            )
        )
    }

    /**
     * Only moduleId is set. startDiscoverScreen adds discoverId and isRoot = true.
     */
    fun startDiscoverMainScreen(moduleId: Int) {
        moduleManager.forward(
            DiscoverFormatter().format(
                DiscoverFormatterArguments(
                    moduleId = moduleId
                )
            )
        )
    }

    fun startDiscoverScreen(moduleId: Int, discoverId: Int) {
        moduleManager.forward(
            DiscoverFormatter().format(
                DiscoverFormatterArguments(
                    moduleId = moduleId,
                    discoverId = discoverId,
                    isRoot = true
                )
            )
        )
    }

    /**
     * Only moduleId is set, so no tab, employee or manager is passed. navigate's ToMyTeamScreen
     * branch additionally passes managerId.
     */
    fun startMyTeamScreen(moduleId: Int) {
        moduleManager.forward(
            MyTeamFormatter().format(
                MyTeamFormatterArguments(
                    moduleId = moduleId
                )
            )
        )
    }

    /**
     * An employee is opened on the USERS tab with both the employee id and the manager id.
     * navigate's ToEmployeeScreen branch builds the same arguments.
     */
    fun startEmployeeScreen(moduleId: Int, employeeId: Int, managerId: Int) {
        moduleManager.forward(
            MyTeamFormatter().format(
                MyTeamFormatterArguments(
                    moduleId = moduleId,
                    tab = MyTeamWebUrlConsts.Tab.USERS,
                    id = employeeId,
                    managerId = managerId,
                    isRoot = true
                )
            )
        )
    }

    /**
     * A local forward to ProfileEditPhoneScreen with no arguments. Nothing here depends on the
     * method name.
     */
    fun startEditPasswordScreen() {
        forward(ProfileEditPhoneScreen::class.java)
    }

    fun startProfileSettingsScreen() {
        forward(ProfileSettingsScreen::class.java)
    }

    /**
     * The string and callback are wrapped unchanged in CropperScreenArguments. Anything the
     * cropper returns reaches the caller only through that callback.
     */
    fun startCropperScreen(s: String, callback: CropperScreenCallback) {
        forward(CropperAndroidScreen::class.java, CropperScreenArguments(s, callback))
    }

    /**
     * The formatter and MESSAGES tab are the same as in navigate's ToMessagesScreen branch. Here
     * the string is formatted first, while there the formatter and arguments are passed to
     * ModuleManager.
     */
    fun startMessages(moduleId: Int) {
        moduleManager.forward(
            MessagesFormatter().format(
                MessagesFormatterArguments(
                    moduleId = moduleId,
                    tab = MessagesWebUrlConsts.Tab.MESSAGES
                )
            )
        )
    }

    /**
     * The rating list goes through moduleManager.replace, while startRatingDetailsScreen uses
     * forward with the same formatter. The two differ only in the ModuleManager call and in the
     * userId field.
     */
    fun startRatingScreen(moduleId: Int) {
        moduleManager.replace(
            RatingFormatter().format(
                RatingFormatterArguments(moduleId = moduleId)
            )
        )
    }

    /**
     * userId becomes RatingFormatterArguments.userId. navigate's ToRatingDetailsScreen fills the
     * same field from its id property.
     */
    fun startRatingDetailsScreen(moduleId: Int, userId: Int) {
        moduleManager.forward(
            RatingFormatter().format(
                RatingFormatterArguments(moduleId = moduleId, userId = userId)
            )
        )
    }

    /**
     * The KPI tab is opened with isRoot = true and no filter. navigate's ToResultsKpiScreen branch
     * does the same.
     */
    fun startResultsKpiScreen(moduleId: Int) {
        moduleManager.forward(
            ResultsFormatter().format(
                ResultsFormatterArguments(
                    moduleId = moduleId,
                    tab = ResultsWebUrlConsts.Tab.KPI,
                    isRoot = true
                )
            )
        )
    }

    /**
     * Always opens the LEARNING tab. type only selects the filter, and filterModuleId is passed
     * through as moduleIdFilter, which is -1 when the caller omits it.
     */
    fun startResultsScreen(moduleId: Int, type: ResultType, filterModuleId: Int = -1) {
        moduleManager.forward(
            ResultsFormatter().format(
                ResultsFormatterArguments(
                    moduleId = moduleId,
                    tab = ResultsWebUrlConsts.Tab.LEARNING,
                    filter = when (type) {
                        // ResultType maps by name onto Filter. For example, ResultType.Survey
                        // becomes Filter.Survey. Any ResultType not listed here falls to
                        // Filter.None, so a new ResultType value is routed without a filter until
                        // a line is added, and the same goes for the copy of this mapping in
                        // navigate.
                        ResultType.Test -> ResultsWebUrlConsts.Filter.Test
                        ResultType.Survey -> ResultsWebUrlConsts.Filter.Survey
                        ResultType.Events -> ResultsWebUrlConsts.Filter.Events
                        ResultType.LearningItems -> ResultsWebUrlConsts.Filter.LearningItems
                        else -> ResultsWebUrlConsts.Filter.None
                    },
                    isRoot = true,
                    moduleIdFilter = filterModuleId
                )
            )
        )
    }

    /**
     * With skipHomeScreen true, favorites becomes the stack root through setRoot. Otherwise it is
     * forwarded onto the current stack. navigate's ToFavoritesScreen always uses forward.
     */
    fun startFavoritesScreen(skipHomeScreen: Boolean = false) {
        if (skipHomeScreen) {
            setRoot(FavoriteMaterialsListScreen::class.java)
        } else {
            forward(FavoriteMaterialsListScreen::class.java)
        }
    }

    /**
     * A local forward to InfoScreen with no arguments, the same as navigate's ToInfoUserScreen
     * branch.
     */
    fun startInfoUserScreen() {
        forward(InfoScreen::class.java)
    }

    /**
     * The same id lands in a different field depending on isInteractive. For example, id 12 with
     * isInteractive true sets moduleCategoryId = 12, and with false it sets categoryId = 12.
     * isRoot is true in both cases.
     */
    fun startInfoCategoryScreen(moduleId: Int, id: Int, isInteractive: Boolean = true) {
        moduleManager.forward(
            InfoFormatter().format(
                if (isInteractive) {
                    InfoFormatterArguments(moduleId = moduleId, moduleCategoryId = id, isRoot = true)
                } else {
                    InfoFormatterArguments(moduleId = moduleId, categoryId = id, isRoot = true)
                }
            )
        )
    }

    /**
     * Only moduleId is set, so the info module opens with its default arguments.
     */
    fun startInfoScreen(moduleId: Int) {
        moduleManager.forward(
            InfoFormatter().format(
                InfoFormatterArguments(moduleId = moduleId)
            )
        )
    }

    /**
     * The arguments are the same as in startCompetencyTestScreen.
     */
    fun startCompetenciesScreen(moduleId: Int, id: Int) {
        moduleManager.forward(
            AttestationFormatter().format(
                AttestationFormatterArguments(
                    moduleId = moduleId,
                    category = AttestationCategory.COMPETENCIES,
                    id = id,
                    isRoot = true
                )
            )
        )
    }

    /**
     * This overload uses LearningItemsFormatter and passes isSkipHomeScreen = true, and categoryId
     * and trackId may be null. navigate's ToLearningItem builds the same shape but sets programId
     * instead of categoryId.
     */
    fun startLearningProgramScreen(moduleId: Int, categoryId: Int?, trackId: Int?) {
        moduleManager.forward(
            LearningItemsFormatter().format(
                LearningItemsFormatter.Arguments(
                    moduleId = moduleId,
                    categoryId = categoryId,
                    trackId = trackId,
                    isSkipHomeScreen = true
                )
            )
        )
    }

    /**
     * Uses the ModuleManager.replace overload that takes a formatter and raw arguments instead of
     * a formatted string. No category is given, so AttestationFormatterArguments' default category
     * applies.
     */
    fun startTestsScreen(moduleId: Int) {
        moduleManager.replace(
            formatter = AttestationFormatter(),
            arguments = AttestationFormatterArguments(
                moduleId = moduleId
            )
        )
    }

    /**
     * The surveys list is replaced in with category INTERVIEWS. It has no id and no isRoot, unlike
     * startSurveyScreen.
     */
    fun startSurveysScreen(moduleId: Int) {
        moduleManager.replace(
            formatter = AttestationFormatter(),
            arguments = AttestationFormatterArguments(
                moduleId = moduleId,
                category = AttestationCategory.INTERVIEWS
            )
        )
    }

    /**
     * The competency tests list is replaced in with category COMPETENCIES. It has no id, unlike
     * startCompetenciesScreen.
     */
    fun startCompetencyTestsScreen(moduleId: Int) {
        moduleManager.replace(
            formatter = AttestationFormatter(),
            arguments = AttestationFormatterArguments(
                moduleId = moduleId,
                category = AttestationCategory.COMPETENCIES
            )
        )
    }

    /**
     * The events list is replaced in with the Assigned category. Neither eventId nor
     * isSingleScreen is set, unlike startEventScreen.
     */
    fun startEventsScreen(moduleId: Int) {
        moduleManager.replace(
            formatter = EventsFormatter(),
            arguments = EventsFormatterArguments(
                moduleId = moduleId,
                category = EventCategory.Assigned
            )
        )
    }

    /**
     * The one-argument overload replaces in the Completed events list. The two-argument
     * startPlansScreen forwards a single Completed event instead.
     */
    fun startPlansScreen(moduleId: Int) {
        moduleManager.replace(
            formatter = EventsFormatter(),
            arguments = EventsFormatterArguments(
                moduleId = moduleId,
                category = EventCategory.Completed
            ),
        )
    }

    /**
     * Only moduleId is set, so no tab or task id is passed. This is the list counterpart of
     * startTaskScreen.
     */
    fun startTasksScreen(moduleId: Int) {
        moduleManager.forward(
            TasksFormatter().format(
                TasksFormatterArguments(
                    moduleId = moduleId
                )
            )
        )
    }

    /**
     * Both startGiftsShopScreen and startGiftShopScreen exist. This one opens the gift store with
     * only moduleId, and startGiftShopScreen adds an id and isRoot = true.
     */
    fun startGiftsShopScreen(moduleId: Int) {
        moduleManager.forward(
            GiftStoreFormatter().format(
                GiftStoreFormatterArguments(
                    moduleId = moduleId
                )
            )
        )
    }

    /**
     * A single gift store item is opened as root. navigate's ToGiftShopScreen builds the same
     * arguments.
     */
    fun startGiftShopScreen(moduleId: Int, id: Int) {
        moduleManager.forward(
            GiftStoreFormatter().format(
                GiftStoreFormatterArguments(
                    moduleId = moduleId,
                    id = id,
                    isRoot = true
                )
            )
        )

    }

    /**
     * Named and positional arguments are mixed, which Kotlin allows only while the positional ones
     * stay in declaration order. The literal 0 and the three nulls fill the unnamed constructor
     * slots around reward and userId, so reordering RewardDetailsArguments' parameters would
     * silently shift them.
     */
    fun startRewardDetailsScreen(data: Reward, userId: Int) {
        val arguments = RewardDetailsArguments(
            reward = data,
            0,
            userId = userId,
            null,
            null,
            null
        )
        // A local forward: reward details live in this router's screen set, not behind a
        // ModuleManager deeplink.
        forward(RewardDetailsScreen::class.java, arguments)
    }

    /**
     * title and items are passed unchanged to DeadlineContentArguments. navigate's
     * ToDeadlineContentScreen does the same with the command's name field.
     */
    fun startDeadlineContentScreen(title: String, items: List<ComponentData>) {
        forward(DeadlineContentScreen::class.java, DeadlineContentArguments(title, items))
    }

    /**
     * Opens the system notification settings for the given package. The extras depend on the
     * device's API level. For example, on SDK 25 the intent gets "app_package" and "app_uid", and
     * on SDK 26 and above it gets only Settings.EXTRA_APP_PACKAGE, so uid is unused there.
     */
    fun toNotificationSystemSettings(packageName: String, uid: Int) {
        try {
            // The intent has an action but no component or data, so the system resolves which
            // settings activity handles ACTION_APP_NOTIFICATION_SETTINGS.
            val intent = Intent()
                .setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .let { if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { it
                        .putExtra("app_package", packageName)
                        .putExtra("app_uid", uid)
                } else {
                    // From Android O (API 26), only the package name is passed through the
                    // platform extra key.
                    it.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
                }
            }
            // When getActivity returns null, no activity is started and the method returns without
            // any signal to the caller.
            getActivity()?.let { ContextCompat.startActivity(it, intent, null) }
        } catch (e: Throwable) {
            // Every Throwable from building or starting the intent is caught and only printed.
            // This includes ActivityNotFoundException when no activity handles the action, so a
            // failure never reaches the caller.
            e.printStackTrace()
        }
    }

    /**
     * Dispatches the commands built by the companion factories. The profile's own screens are
     * opened with forward, while other modules get a formatted deeplink through moduleManager. Any
     * Navigation not matched here goes to BaseRouter.navigate.
     */
    override fun navigate(navigation: Navigation) {
        // Branches are checked in order with is, and every command class here is distinct, so
        // exactly one branch matches. Both reward list branches forward RewardsInfinityScreen, one
        // with a Category built from the command's id and name plus -1, and the other with a null
        // category. Their onRewardClick calls navigate again with toRewardDetailsScreen, passing
        // the clicked reward and the command's userId, which lands in startRewardDetailsScreen.
        when (navigation) {
            is ToChangeInterfaceLocaleScreen -> {
                // Both locale screens are local forwards without arguments.
                forward(ChangeInterfaceLocaleScreen::class.java)
            }
            is ToChangeContentLocaleScreen ->
                forward(ChangeContentLocaleScreen::class.java)
            is ToLearningItem ->
                moduleManager.forward(
                    LearningItemsFormatter().format(
                        LearningItemsFormatter.Arguments(
                            moduleId = navigation.moduleId,
                            programId = navigation.programId,
                            trackId = navigation.trackId,
                            isSkipHomeScreen = true
                        )
                    )
                )
            is ToResultsKpiScreen ->
                moduleManager.forward(
                    ResultsFormatter().format(
                        ResultsFormatterArguments(
                            moduleId = navigation.moduleId,
                            tab = ResultsWebUrlConsts.Tab.KPI,
                            isRoot = true
                        )
                    )
                )
            is ToRewadsCategoryDetailsScreen ->
                forward(
                    RewardsInfinityScreen::class.java,
                    RewardsInfinityScreenArguments(
                        0,
                        category = Category(
                            id = navigation.id,
                            name = navigation.name,
                            -1
                        ),
                        userId = navigation.userId,
                        null,
                        null,
                        true,
                        null,
                        false,
                        onAddRewardClick = {},
                        onRewardClick = { reward ->
                            navigate(
                                toRewardDetailsScreen(reward, navigation.userId)
                            )
                        }
                    )
                )
            is ToProfileRewardsScreen ->
                forward(
                    RewardsInfinityScreen::class.java,
                    RewardsInfinityScreenArguments(
                        0,
                        null,
                        userId = navigation.userId,
                        null,
                        null,
                        true,
                        null,
                        false,
                        onAddRewardClick = {},
                        onRewardClick = { reward ->
                            navigate(
                                toRewardDetailsScreen(reward, navigation.userId)
                            )
                        }
                    )
                )
            is ToResultsScreen ->
                moduleManager.forward(
                    ResultsFormatter().format(
                        ResultsFormatterArguments(
                            moduleId = navigation.moduleId,
                            tab = ResultsWebUrlConsts.Tab.LEARNING,
                            filter = when (navigation.type) {
                                // The same ResultType-to-Filter mapping as in startResultsScreen,
                                // kept as a separate copy. For example, ResultType.Events becomes
                                // Filter.Events, and any value not listed becomes Filter.None.
                                // Both copies must change together.
                                ResultType.Test -> ResultsWebUrlConsts.Filter.Test
                                ResultType.Survey -> ResultsWebUrlConsts.Filter.Survey
                                ResultType.Events -> ResultsWebUrlConsts.Filter.Events
                                ResultType.LearningItems -> ResultsWebUrlConsts.Filter.LearningItems
                                else -> ResultsWebUrlConsts.Filter.None
                            },
                            isRoot = true,
                            moduleIdFilter = navigation.filterModuleId
                        )
                    )
                )
            is ToMyTeamScreen -> {
                // Unlike ToEmployeeScreen, this passes managerId with neither a tab nor an
                // employee id, and isRoot is not set.
                moduleManager.forward(
                    MyTeamFormatter().format(
                        MyTeamFormatterArguments(
                            moduleId = navigation.moduleId,
                            managerId = navigation.managerId
                        )
                    )
                )
            }
            is ToDiscoverScreen ->
                moduleManager.forward(
                    DiscoverFormatter().format(
                        DiscoverFormatterArguments(
                            moduleId = navigation.moduleId,
                            discoverId = navigation.id,
                            isRoot = true
                        )
                    )
                )
            is ToDiscoverMainScreen ->
                moduleManager.forward(
                    DiscoverFormatter().format(
                        DiscoverFormatterArguments(
                            moduleId = navigation.moduleId
                        )
                    )
                )
            is ToMonthFocusDetailsScreen ->
                forward(MonthFocusDetailsScreen::class.java, MonthFocusDetailsScreenArguments())
            is ToSurveyScreen ->
                moduleManager.forward(
                    AttestationFormatter().format(
                        AttestationFormatterArguments(
                            moduleId = navigation.moduleId,
                            category = AttestationCategory.INTERVIEWS,
                            id = navigation.id,
                            isRoot = true
                        )
                    )
                )
            is ToTestScreen ->
                moduleManager.forward(
                    AttestationFormatter().format(
                        AttestationFormatterArguments(
                            moduleId = navigation.moduleId,
                            category = AttestationCategory.TESTS,
                            id = navigation.id,
                            isRoot = true
                        )
                    )
                )
            is ToTestMainScreen ->
                moduleManager.forward(
                    AttestationFormatter().format(
                        AttestationFormatterArguments(
                            moduleId = navigation.moduleId
                        )
                    )
                )
            is ToInfoMaterialScreen ->
                moduleManager.forward(
                    InfoFormatter().format(
                        InfoFormatterArguments(
                            moduleId = navigation.moduleId,
                            categoryId = navigation.categoryId,
                            id = navigation.id,
                            isRoot = true
                        )
                    )
                )
            is ToRatingDetailsScreen -> {
                // The command's id field is sent as userId. toRatingDetailsScreen calls this
                // parameter id, but the rating module receives it as a user id.
                moduleManager.forward(
                    RatingFormatter().format(
                        RatingFormatterArguments(
                            moduleId = navigation.moduleId,
                            userId = navigation.id
                        )
                    )
                )
            }
            is ToRatingScreen -> {
                // The rating list replaces the current content rather than being forwarded, which
                // matches startRatingScreen.
                moduleManager.replace(
                    RatingFormatter().format(
                        RatingFormatterArguments(
                            moduleId = navigation.moduleId
                        )
                    )
                )
            }
            is ToFavoritesScreen ->
                forward(FavoriteMaterialsListScreen::class.java)
            is ToGiftShopScreen ->
                moduleManager.forward(
                    GiftStoreFormatter().format(
                        GiftStoreFormatterArguments(
                            moduleId = navigation.moduleId,
                            id = navigation.id,
                            isRoot = true
                        )
                    )
                )
            is ToInfoCategoryScreen ->
                moduleManager.forward(
                    InfoFormatter().format(
                        if (navigation.isInteractive) {
                            // Interactive categories send id as moduleCategoryId, the same rule as
                            // startInfoCategoryScreen.
                            InfoFormatterArguments(
                                moduleId = navigation.moduleId,
                                moduleCategoryId = navigation.id,
                                isRoot = true
                            )
                        } else {
                            // Non-interactive categories send id as categoryId, which is the field
                            // ToInfoMaterialScreen uses for a material's parent category.
                            InfoFormatterArguments(
                                moduleId = navigation.moduleId,
                                categoryId = navigation.id,
                                isRoot = true
                            )
                        }
                    )
                )
            is ToEventScreen ->
                moduleManager.forward(
                    EventsFormatter().format(
                        EventsFormatterArguments(
                            moduleId = navigation.moduleId,
                            category = EventCategory.Assigned,
                            eventId = navigation.id,
                            isSingleScreen = true
                        )
                    )
                )
            is ToCompetenciesScreen ->
                moduleManager.forward(
                    AttestationFormatter().format(
                        AttestationFormatterArguments(
                            moduleId = navigation.moduleId,
                            category = AttestationCategory.COMPETENCIES,
                            id = navigation.id,
                            isRoot = true
                        )
                    )
                )
            is ToTaskScreen ->
                moduleManager.forward(
                    TasksFormatter().format(
                        TasksFormatterArguments(
                            moduleId = navigation.moduleId,
                            tab = TasksWebUrlConsts.Tab.TASKS,
                            id = navigation.id,
                            isRoot = true
                        )
                    )
                )

            is ToInfoUserScreen -> {
                // The same forward to InfoScreen as startInfoUserScreen.
                forward(InfoScreen::class.java)
            }
            is ToDownloadsScreen ->
                forward(DownloadsAndroidScreen::class.java)
            is ToProfileSettingsScreen ->
                forward(ProfileSettingsScreen::class.java)
            is ToDeadlineContentScreen ->
                forward(DeadlineContentScreen::class.java, DeadlineContentArguments(navigation.name, navigation.items))
            is ToEmployeeScreen ->
                moduleManager.forward(
                    MyTeamFormatter().format(
                        MyTeamFormatterArguments(
                            moduleId = navigation.moduleId,
                            tab = MyTeamWebUrlConsts.Tab.USERS,
                            id = navigation.employeeId,
                            managerId = navigation.managerId,
                            isRoot = true
                        )
                    )
                )
            is ToMessagesScreen ->
                moduleManager.forward(
                    formatter = MessagesFormatter(),
                    arguments = MessagesFormatterArguments (
                        moduleId = navigation.moduleId,
                        tab = MessagesWebUrlConsts.Tab.MESSAGES
                    )
                )

            is ToProfileScreen ->
                forward(ProfileScreen::class.java)
            is ToGlobalSearchScreen -> {
                // Global search is a local forward with no arguments.
                forward(GlobalSearchPagerScreen::class.java)
            }
            is ToProfileRewardDetailsScreen -> {
                // Delegates rather than duplicating the argument list, so the reward-click
                // callbacks in the RewardsInfinityScreen branches and direct callers share one
                // construction of RewardDetailsArguments.
                startRewardDetailsScreen(navigation.reward, navigation.userId)
            }
            is ToLearningItemDeadline -> {
                // The target of the UNTIL_TOMORROW deeplink page in start, reached there through
                // navigate(toLearningItemDeadline()).
                forward(PayAttentionDeadlineScreen::class.java)
            }
            is ToEventsToday -> {
                // The events module is looked up by the key "events" in config. When it is absent,
                // the elvis return leaves navigate, so nothing opens and the else branch's
                // super.navigate is not reached either.
                val eventsConfiguration = this.config.getSupportModuleConfiguration("events") ?: return
                // This branch goes through openDeeplink, and so moduleManager.route, rather than
                // forward. It uses the configured module's id with the Day calendar as a single
                // screen.
                openDeeplink(
                    EventsFormatter().format(
                        EventsFormatterArguments(
                            moduleId = eventsConfiguration.id,
                            calendar = EventCalendar.Day,
                            isSingleScreen = true
                        )
                    )
                )
            }
            is ToEventsAvailable -> {
                // The same lookup and silent return as ToEventsToday when no "events" module is
                // configured.
                val eventsConfiguration = this.config.getSupportModuleConfiguration("events") ?: return
                // The Available category is opened with isSingleScreen = false, and no calendar is
                // set, unlike the Day view above.
                openDeeplink(
                    EventsFormatter().format(
                        EventsFormatterArguments(
                            moduleId = eventsConfiguration.id,
                            category = EventCategory.Available,
                            isSingleScreen = false
                        )
                    )
                )
            }
            else -> super.navigate(navigation)
        }
    }
}
