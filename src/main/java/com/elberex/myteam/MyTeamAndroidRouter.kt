/*
 * Routes navigation for the team-management feature: the companion holds LegacyNavigation request
 * classes built by matching factory functions, and navigate turns each request into a call to
 * forward, setRoot or back with that screen's argument object. start is the entry point; it reads
 * a deeplink through MyTeamParser, settles which ParentId (manager, group, or the stored current
 * team) the screens act for, and adds the screens for the requested tab through addScreenToBuffer.
 * Reward screens do not take a ParentId, so several methods split it into nullable managerId and
 * groupId first. Reward callbacks call back into this router, so reward lists, details and reward
 * actions are reached by chaining start* and navigate calls.
 */
package com.elberex.myteam

import com.data.rewards.screens.reward_details.RewardDetailsArguments
import com.data.rewards.screens.reward_details.RewardDetailsScreen
import com.data.rewards.screens.reward_select_type.RewardSelectTypeScreen
import com.data.rewards.screens.reward_select_type.RewardSelectTypeScreenArguments
import com.data.rewards.screens.rewards.RewardsInfinityScreen
import com.data.rewards.screens.rewards.RewardsInfinityScreenArguments
import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Category
import com.elberex.core.data.ResultType
import com.elberex.core.data.Reward
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.parser.Deeplink
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.data.UnionFilter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.filter.FilterScreen
import com.elberex.core.screens.filter.FilterScreenArguments
import com.elberex.modules.ModuleArguments
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.repository.TeamGroupRepository
import com.elberex.myteam.deeplinks.MyTeamParser
import com.elberex.myteam.deeplinks.WebUrlConsts
import com.elberex.myteam.screens.answers.AnswersAndroidScreen
import com.elberex.myteam.screens.answers.AnswersArgument
import com.elberex.myteam.screens.answers_survey.SurveyAnswerArg
import com.elberex.myteam.screens.answers_survey.SurveyAnswersScreen
import com.elberex.myteam.screens.answers_survey_details.SurveyAnswerDetailsArg
import com.elberex.myteam.screens.answers_survey_details.SurveyAnswerDetailsScreen
import com.elberex.myteam.screens.employee_details.EmployeeDetailsArgument
import com.elberex.myteam.screens.employee_details.EmployeeDetailsScreen
import com.elberex.myteam.screens.employee_materials.EmployeeMaterialsArg
import com.elberex.myteam.screens.employee_materials.EmployeeMaterialsScreen
import com.elberex.myteam.screens.employees_filter.EmployeesFilterArguments
import com.elberex.myteam.screens.employees_filter.EmployeesFilterScreen
import com.elberex.myteam.screens.employees_filter.EmployeesFilterTabletScreen
import com.elberex.myteam.screens.employees_tab.check_required.CheckRequiredListScreen
import com.elberex.myteam.screens.home.MyTeamTabScreen
import com.elberex.myteam.screens.material_details.MaterialDetailsAndroidScreen
import com.elberex.myteam.screens.material_details.MaterialDetailsArgument
import com.elberex.myteam.screens.materials_tab.filter.category.FilterSelectCategoryScreen
import com.elberex.myteam.screens.materials_tab.filter.user.FilterSelectUserScreen
import com.elberex.myteam.screens.materials_tab.material_attempts_list.MaterialAttemptsListScreen
import com.elberex.myteam.screens.materials_tab.material_list.MaterialListScreen
import com.elberex.myteam.screens.materials_tab.material_status_list.MaterialStatusListScreen
import com.elberex.myteam.screens.materials_tab.task_details.TaskDetailsScreen
import com.elberex.myteam.screens.materials_tab.track_details.TrackDetailsScreen
import com.elberex.myteam.screens.program_details.MyTeamProgramDetailsAndroidScreen
import com.elberex.myteam.screens.program_details.MyTeamProgramDetailsArg
import com.elberex.myteam.screens.program_test_answers.ProgramTestAnswersAndroidScreen
import com.elberex.myteam.screens.program_test_answers.ProgramTestAnswersArg
import com.elberex.myteam.screens.report_result_tests.ReportResultTestsScreen
import com.elberex.myteam.screens.reports.ReportsArguments
import com.elberex.myteam.screens.reports.ReportsScreen
import com.elberex.myteam.screens.team_select.TeamSelectScreen
import com.elberex.myteam_api.MyTeamFeatureApi
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.android.app.activity.ContainerActivity
import com.elberex.screens.routing.ScreenRouterState

/**
 * The Router is resolved from the application's assembly while the superclass constructor runs, so
 * BaseApp's assembly must already be usable when an instance is created.
 */
class MyTeamAndroidRouter : BaseRouter(
    BaseApp.getApplication().assembly.instance<Router<Screen<*, *, *, *, *>>>()
) {

    /**
     * Factory functions and request types that other screens can build without touching router
     * methods. Each request is a plain class, not a data class, so two requests are equal only
     * when they are the same object.
     */
    companion object {
        /**
         * Mark set on the tab screen by startHomeScreen and startMaterialsScreen through
         * addMarkToCurrentScreen.
         */
        const val MARK_HOME_SCREEN = "home"

        /**
         * Handled in navigate by startMaterialDetailsScreen, where type becomes contentType.
         */
        fun toMaterialDetailsScreen(
            id: Int,
            type: String,
            parentId: ParentId
        ) = ToMaterialDetailsScreen(
            id = id,
            type = type,
            parentId = parentId
        )

        /**
         * checking is derived, not passed in: it is true exactly when contentTypes holds "task".
         * For example, listOf("test", "task") gives true and listOf("test") gives false. navigate
         * copies it into MaterialListScreen.Arguments.
         */
        fun toMaterialListScreen(
            moduleId: Int,
            contentTypes: List<String>,
            parentId: ParentId,
            title: String?
        ) = ToMaterialListScreen(
            moduleId = moduleId,
            contentTypes = contentTypes,
            parentId = parentId,
            title = title,
            checking = contentTypes.contains("task")
        )

        /**
         * Hands the filter controller unchanged to FilterScreenArguments in navigate.
         */
        fun toFilterScreen(
            filter: FilterController<UnionFilter>
        ) = ToFilterScreen(
            filter = filter
        )

        /**
         * navigate copies every field into MaterialStatusListScreen.Arguments and forwards.
         */
        fun toMaterialStatusListScreen(
            moduleId: Int,
            contentType: String,
            id: Int,
            title: String,
            parentId: ParentId
        ) = ToMaterialStatusListScreen(
            moduleId = moduleId,
            contentType = contentType,
            id = id,
            title = title,
            parentId = parentId
        )

        /**
         * parentId is passed positionally as the last constructor argument; it lands in the
         * parentId field all the same.
         */
        fun toMaterialStatusAttemptsListScreen(
            moduleId: Int,
            contentType: String,
            id: Int,
            status: String,
            parentId: ParentId
        ) = ToMaterialStatusAttemptsListScreen(
            moduleId = moduleId,
            contentType = contentType,
            id = id,
            status = status,
            parentId
        )

        /**
         * navigate maps these into TaskDetailsScreen.Arguments; the argument order differs there,
         * but each value is matched by name.
         */
        fun toTaskDetailsScreen(
            contentType: String,
            materialId: Int,
            userId: Int,
            attemptId: Int,
            parentId: ParentId
        ) = ToTaskDetailsScreen(
            contentType = contentType,
            materialId = materialId,
            userId = userId,
            attemptId = attemptId,
            parentId = parentId
        )

        /**
         * navigate builds the same reward callbacks as startEmployeeDetailsScreen from the
         * request's userId and parentId.
         */
        fun toEmployeeDetailsScreen(
            userId: Int,
            parentId: ParentId
        ) = ToEmployeeDetailsScreen(
            userId = userId,
            parentId = parentId
        )

        /**
         * The callback is never called here; it is passed to FilterSelectCategoryScreen, which
         * gets parentId under the name manageId.
         */
        fun toFilterSelectCategoryScreen(
            moduleId: Int,
            parentId: ParentId,
            selectedIds: List<Int>,
            callback: (List<Int>) -> Unit
        ) = ToFilterSelectCategoryScreen(
            moduleId = moduleId,
            parentId = parentId,
            selectedIds = selectedIds,
            callback = callback
        )

        /**
         * contentType may be null. Like the category picker, the callback goes through to the
         * screen unchanged.
         */
        fun toFilterSelectUserScreen(
            moduleId: Int,
            parentId: ParentId,
            contentType: String?,
            selectedIds: List<Int>,
            callback: (List<Int>) -> Unit
        ) = ToFilterSelectUserScreen(
            moduleId = moduleId,
            parentId = parentId,
            contentType = contentType,
            selectedIds = selectedIds,
            callback = callback
        )

        /**
         * Fixes contentType to "task", the same value toMaterialListScreen tests for checking.
         * navigate goes back instead of forward when the previous screen already shows this list.
         */
        fun toCheckingScreen(
            parentId: ParentId
        ) = ToCheckingScreen(
            parentId = parentId,
            contentType = "task"
        )

        /**
         * Opens MyTeamProgramDetailsAndroidScreen, the same screen as
         * startLearningProgramDetailsScreen.
         */
        fun toProgramDetailsScreen(
            programId: Int,
            userId: Int,
            parentId: ParentId
        ) = ToProgramDetailsScreen(
            programId = programId,
            userId = userId,
            parentId = parentId
        )

        /**
         * Opens TrackDetailsScreen with these three values.
         */
        fun toTrackDetailsScreen(
            trackId: Int,
            userId: Int,
            parentId: ParentId
        ) = ToTrackDetailsScreen(
            trackId = trackId,
            userId = userId,
            parentId = parentId
        )

        /**
         * Unlike most requests, parentId may be null here. navigate then passes null for both
         * managerId and groupId.
         */
        fun toRewardActions(
            userId: Int,
            parentId: ParentId?
        ) = ToRewardActionsScreen(
            userId = userId,
            parentId = parentId
        )

        /**
         * data may be null, and then navigate opens nothing. details is forwarded as
         * RewardDetailsArguments.rewardAction.
         */
        fun toRewardDetailsScreen(
            data: Reward?,
            details: Int,
            userId: Int?,
            parentId: ParentId?
        ) = ToRewardDetailsScreen(
            data = data,
            details = details,
            userId = userId,
            parentId = parentId
        )

        /**
         * Handled in navigate by making TeamSelectScreen the root.
         */
        fun toSelectTeamScreen() = ToSelectTeamScreen()

        /**
         * checking is normally set by toMaterialListScreen, but a direct constructor call can give
         * any value.
         */
        class ToMaterialListScreen(
            val moduleId: Int,
            val contentTypes: List<String>,
            val parentId: ParentId,
            val title: String?,
            val checking: Boolean
        ) : LegacyNavigation()

        class ToMaterialDetailsScreen(
            val id: Int,
            val type: String,
            val parentId: ParentId
        ) : LegacyNavigation()

        class ToFilterScreen(
            val filter: FilterController<UnionFilter>
        ) : LegacyNavigation()

        class ToMaterialStatusListScreen(
            val moduleId: Int,
            val contentType: String,
            val id: Int,
            val title: String,
            val parentId: ParentId
        ) : LegacyNavigation()

        class ToMaterialStatusAttemptsListScreen(
            val moduleId: Int,
            val contentType: String,
            val id: Int,
            val status: String,
            val parentId: ParentId
        ) : LegacyNavigation()

        class ToTaskDetailsScreen(
            val contentType: String,
            val materialId: Int,
            val userId: Int,
            val attemptId: Int,
            val parentId: ParentId
        ) : LegacyNavigation()

        class ToEmployeeDetailsScreen(
            val userId: Int,
            val parentId: ParentId
        ) : LegacyNavigation()

        class ToFilterSelectCategoryScreen(
            val moduleId: Int,
            val parentId: ParentId,
            val selectedIds: List<Int>,
            val callback: (List<Int>) -> Unit
        ) : LegacyNavigation()

        class ToFilterSelectUserScreen(
            val moduleId: Int,
            val parentId: ParentId,
            val contentType: String?,
            val selectedIds: List<Int>,
            val callback: (List<Int>) -> Unit
        ) : LegacyNavigation()

        /**
         * contentType is fixed to "task" only when built through toCheckingScreen.
         */
        class ToCheckingScreen(
            val parentId: ParentId,
            val contentType: String
        ) : LegacyNavigation()

        class ToProgramDetailsScreen(
            val programId: Int,
            val userId: Int,
            val parentId: ParentId
        ) : LegacyNavigation()

        class ToTrackDetailsScreen(
            val trackId: Int,
            val userId: Int,
            val parentId: ParentId
        ) : LegacyNavigation()

        class ToRewardActionsScreen(
            val userId: Int,
            val parentId: ParentId?
        ) : LegacyNavigation()

        /**
         * details ends up as rewardAction; startRewardsScreen sets it to -1 or 0 and
         * startRewardsCategoryScreen passes its own value through.
         */
        class ToRewardDetailsScreen(
            val data: Reward?,
            val details: Int,
            val userId: Int?,
            val parentId: ParentId?
        ) : LegacyNavigation()

        /**
         * Carries no data; the chosen team comes back through TeamSelectScreen's onSelect
         * callback.
         */
        class ToSelectTeamScreen : LegacyNavigation()
    }

    /**
     * Resolved on first use through the IsTablet-named Boolean binding; only
     * startEmployeesFilterScreen reads it, to choose between two screen classes.
     */
    private val isTablet: Boolean by lazy {
        BaseApp.getApplication().assembly.namedInstance<Boolean>(IsTablet::class)
    }

    /**
     * Lazy, so the repository is fetched only when start or a team selection first needs it.
     */
    private val teamGroupRepository: TeamGroupRepository by lazy {
        BaseApp.getApplication().assembly.instance()
    }

    private val parser = MyTeamParser()

    /**
     * Resolves MyTeamFeatureApi from the assembly before passing the arguments on to BaseRouter.
     */
    override fun handleArguments(arguments: ModuleArguments?) {
        BaseApp.getApplication().assembly.instance<MyTeamFeatureApi>()

        super.handleArguments(arguments)
    }

    /**
     * With a deeplink, works out the ParentId and then adds the screens for its tab. Without one,
     * adds only the home screen with a null parent. Screens are added through addScreenToBuffer
     * blocks, not opened directly.
     */
    override fun start(deeplink: Deeplink?) {
        if (deeplink != null) {
            val data = parser.parse(deeplink)
            // ParentId precedence: a manager id wins, then a group id, then the repository's
            // current id. For example, managerId 12 and groupId 5 give ParentId.Manager(12); only
            // groupId 5 gives ParentId.Group(5).
            val id: ParentId = data.managerId?.toInt()?.let {
                ParentId.Manager(it)
            }
                ?: data.groupId?.toInt()?.let {
                    ParentId.Group(it)
                } ?: try {
                    teamGroupRepository.tryGetCurrentId()
                } catch (e: Throwable) {
                    // No team chosen yet: ask for one, then handle the deeplink again
                    addScreenToBuffer {
                        // onSelect stores a non-null choice and then runs start again with the
                        // same deeplink. A null choice stores nothing, so the second pass can land
                        // in this picker again.
                        setRoot(TeamSelectScreen::class.java, TeamSelectScreen.Arguments(
                            null,
                            onSelect = {
                                if (it != null) {
                                    // Stored before the recursive start so that tryGetCurrentId
                                    // can return it on the next pass.
                                    teamGroupRepository.setCurrentId(it)
                                }
                                start(deeplink)
                            },
                            onBack = {
                                (getActivity() as? ContainerActivity)?.openDrawer()
                            }
                        ))
                    }
                    // Returns from start itself, not from the lambda. Nothing below runs until
                    // onSelect calls start again.
                    return
                }

            // Only MATERIALS and USERS add screens; any other tab adds nothing, not even a home
            // screen.
            when (data.tab) {
                WebUrlConsts.Tab.MATERIALS -> {
                    addScreenToBuffer {
                        // startMaterialsScreen sets the tab screen as root and switches it to its
                        // materials tab.
                        startMaterialsScreen(id)
                    }
                }

                // Blocks are added in the order home, user details, badges, checking. Each later
                // one is added only when the deeplink carries the matching user id or action.
                WebUrlConsts.Tab.USERS -> {
                    addScreenToBuffer {
                        startHomeScreen(id)
                    }
                    // User details, and the badges screen below, need a user id in the deeplink.
                    // Without one, the CHECKING test below still runs.
                    data.userId?.toInt()?.let { userId ->
                        addScreenToBuffer {
                            startUserDetails(userId, id)
                        }
                        data.action?.let { action ->
                            when (action) {
                                WebUrlConsts.Action.BADGES -> {
                                    addScreenToBuffer {
                                        // The !! cannot fail here: this runs inside the let that
                                        // already found userId non-null. enableActions is false,
                                        // so reward clicks from this list pass rewardAction 0.
                                        startRewardsScreen(data.userId!!.toInt(), false, id)
                                    }
                                }

                                else -> {}
                            }
                        }
                    }

                    // CHECKING does not need a user id. It acts for the signed-in user as a
                    // manager and ignores the ParentId worked out above.
                    if (data.action == WebUrlConsts.Action.CHECKING) {
                        // Read when the deeplink asks for CHECKING; the user's id is read inside
                        // the buffered block, when it runs.
                        val user = BaseApp.getApplication().assembly.instance<UserStorage>()
                        addScreenToBuffer {
                            navigate(
                                toCheckingScreen(
                                    ParentId.Manager(user.getUser().id)
                                )
                            )
                        }
                    }
                }

                else -> {}
            }
        } else {
            // No deeplink: the home screen for a null parent is the only screen added.
            addScreenToBuffer {
                startHomeScreen(null)
            }
        }
    }

    /**
     * The mark goes on whatever currentScreen is after setRoot, so setRoot must run first. A null
     * parentId is passed into MyTeamTabScreen.Arguments as is.
     */
    fun startHomeScreen(parentId: ParentId?) {
        setRoot(
            MyTeamTabScreen::class.java,
            MyTeamTabScreen.Arguments(parentId),
        )
        addMarkToCurrentScreen(MARK_HOME_SCREEN)
    }

    /**
     * Same root and mark as startHomeScreen, with showMaterialTab called between them. The safe
     * cast skips the tab switch when currentScreen is not a MyTeamTabScreen after setRoot.
     */
    fun startMaterialsScreen(parentId: ParentId?) {
        setRoot(
            MyTeamTabScreen::class.java,
            MyTeamTabScreen.Arguments(parentId),
        )
        (currentScreen as? MyTeamTabScreen)?.showMaterialTab()
        addMarkToCurrentScreen(MARK_HOME_SCREEN)
    }

    /**
     * Target of ToMaterialDetailsScreen in navigate; the request's type becomes contentType.
     */
    fun startMaterialDetailsScreen(materialId: Int, contentType: String, parentId: ParentId) {
        forward(
            MaterialDetailsAndroidScreen::class.java,
            MaterialDetailsArgument(
                id = materialId,
                contentType = contentType,
                parentId = parentId
            )
        )
    }

    /**
     * Passes straight through to startEmployeeDetailsScreen with the same arguments.
     */
    fun startEmployeeDetailsFromReport(userId: Int, parentId: ParentId) {
        startEmployeeDetailsScreen(userId, parentId)
    }

    /**
     * Both callbacks capture userId and parentId. A reward click opens its details with
     * rewardAction -1. A category click opens the reward list for that category with details -1.
     */
    fun startEmployeeDetailsScreen(userId: Int, parentId: ParentId) {
        forward(
            EmployeeDetailsScreen::class.java,
            EmployeeDetailsArgument(
                userId = userId,
                parentId = parentId,
                onRewardClick = {
                    startRewardDetailsScreen(it, userId, parentId)
                },
                onRewardListClick = {
                    startRewardsCategoryScreen(
                        category = it,
                        details = -1,
                        userId = userId,
                        parentId = parentId
                    )
                }
            )
        )
    }

    /**
     * Unlike startHomeScreen, this adds the tab screen with forward and sets no home mark.
     */
    fun startManagerTeamScreen(parentId: ParentId) {
        forward(MyTeamTabScreen::class.java, MyTeamTabScreen.Arguments(parentId))
    }

    /**
     * type is passed on as EmployeeMaterialsArg.filter; moduleId may be null.
     */
    fun startEmployeeMaterialsScreen(
        userId: Int,
        type: ResultType,
        moduleId: Int?,
        parentId: ParentId
    ) {
        forward(
            EmployeeMaterialsScreen::class.java, EmployeeMaterialsArg(
                userId = userId,
                filter = type,
                moduleId = moduleId,
                parentId = parentId
            )
        )
    }

    /**
     * contentType is passed on as materialType.
     */
    fun startTestAnswersScreen(
        materialId: Int,
        contentType: String,
        userId: Int,
        parentId: ParentId
    ) {
        forward(
            AnswersAndroidScreen::class.java, AnswersArgument(
                materialId = materialId,
                materialType = contentType,
                userId = userId,
                parentId = parentId
            )
        )
    }

    /**
     * Only one of managerId and groupId is filled; for example, ParentId.Group(7) gives managerId
     * null and groupId 7. enableActions only chooses the rewardAction sent from reward clicks:
     * true gives -1, false gives 0. Add-reward does nothing when parentId is null.
     */
    fun startRewardsScreen(userId: Int, enableActions: Boolean, parentId: ParentId?) {
        val parentIdManager = (parentId as? ParentId.Manager)?.id
        val parentIdGroup = (parentId as? ParentId.Group)?.id

        forward(
            RewardsInfinityScreen::class.java,
            RewardsInfinityScreenArguments(
                details = -1,
                category = null,
                userId = userId,
                managerId = parentIdManager,
                groupId = parentIdGroup,
                isRating = false,
                ratingId = null,
                isMyTeam = true,
                onAddRewardClick = {
                    parentId?.let {
                        navigate(toRewardActions(userId, it))
                    }
                },
                onRewardClick = { rewardDate ->
                    navigate(
                        toRewardDetailsScreen(
                            data = rewardDate,
                            details = (if (enableActions) -1 else 0),
                            userId = userId,
                            parentId = parentId
                        )
                    )
                }
            )
        )
    }

    /**
     * Builds the same screen and callbacks as startEmployeeDetailsScreen, but parentId may be
     * null. start uses it for deeplinks.
     */
    fun startUserDetails(userId: Int, parentId: ParentId?) {
        forward(
            EmployeeDetailsScreen::class.java,
            EmployeeDetailsArgument(
                userId = userId,
                parentId = parentId,
                onRewardClick = {
                    startRewardDetailsScreen(it, userId, parentId)
                },
                onRewardListClick = {
                    startRewardsCategoryScreen(
                        category = it,
                        details = -1,
                        userId = userId,
                        parentId = parentId
                    )
                }
            )
        )
    }

    /**
     * rewardAction is always -1 here. The fourth argument is passed positionally as null. The
     * ParentId is split into managerId or groupId the same way as in startRewardsScreen.
     */
    private fun startRewardDetailsScreen(
        reward: Reward,
        userId: Int,
        parentId: ParentId?
    ) {
        forward(
            RewardDetailsScreen::class.java,
            RewardDetailsArguments(
                reward = reward,
                rewardAction = -1,
                userId = userId,
                null,
                managerId = (parentId as? ParentId.Manager)?.id,
                groupId = (parentId as? ParentId.Group)?.id
            )
        )
    }

    /**
     * startReportScreen, startUsersActivityScreen and startAveragePassingScreen forward the same
     * ReportsScreen with the same ReportsArguments; only the id value tells them apart.
     */
    fun startReportScreen(id: Int, parentId: ParentId?) {
        forward(
            ReportsScreen::class.java,
            ReportsArguments(
                id = id,
                parentId = parentId
            )
        )
    }

    fun startUsersActivityScreen(id: Int, parentId: ParentId?) =
        forward(
            ReportsScreen::class.java,
            ReportsArguments(
                id = id,
                parentId = parentId
            )
        )

    fun startAveragePassingScreen(id: Int, parentId: ParentId?) =
        forward(
            ReportsScreen::class.java,
            ReportsArguments(
                id = id,
                parentId = parentId
            )
        )

    /**
     * Uses ReportsArguments too, but opens ReportResultTestsScreen instead of ReportsScreen.
     */
    fun startTeamResultScreen(id: Int, parentId: ParentId?) =
        forward(
            ReportResultTestsScreen::class.java,
            ReportsArguments(
                id = id,
                parentId = parentId
            )
        )

    /**
     * name becomes materialName and startDate becomes date; the Long is passed on unchanged.
     */
    fun startSurveyAnswersScreen(
        title: String,
        name: String,
        startDate: Long,
        materialId: Int,
        userId: Int,
        parentId: ParentId
    ) = forward(
        SurveyAnswersScreen::class.java,
        SurveyAnswerArg(
            title = title,
            materialId = materialId,
            materialName = name,
            userId = userId,
            parentId = parentId,
            date = startDate,
        )
    )

    /**
     * selectedPosition is passed on as selected.
     */
    fun startSurveyQuestionDetailsScreen(
        materialId: Int,
        userId: Int,
        parentId: ParentId,
        selectedPosition: Int,
    ) = forward(
        SurveyAnswerDetailsScreen::class.java,
        SurveyAnswerDetailsArg(
            materialId = materialId,
            userId = userId,
            parentId = parentId,
            selected = selectedPosition,
        )
    )

    /**
     * Opens the same screen and arguments as the ToProgramDetailsScreen branch of navigate.
     */
    fun startLearningProgramDetailsScreen(
        userId: Int,
        parentId: ParentId,
        programId: Int
    ) = forward(
        MyTeamProgramDetailsAndroidScreen::class.java, MyTeamProgramDetailsArg(
            userId = userId,
            parentId = parentId,
            programId = programId
        )
    )

    /**
     * programImage is passed on unchanged along with the ids.
     */
    fun startProgramTestAnswersScreen(
        userId: Int,
        parentId: ParentId,
        programId: Int,
        programImage: Image,
        materialId: Int
    ) = forward(
        ProgramTestAnswersAndroidScreen::class.java,
        ProgramTestAnswersArg(
            userName = "",
            userId = userId,
            parentId = parentId,
            materialId = materialId,
            programId = programId,
            programImage = programImage
        )
    )

    /**
     * Every parameter defaults to null, and title and searchQuery are always null. Reading
     * isTablet here resolves it on the first call.
     */
    fun startEmployeesFilterScreen(parentId: ParentId? = null, groupId: Int? = null, groupType: String? = null) {
        forward(
            if (isTablet) EmployeesFilterTabletScreen::class.java
            else EmployeesFilterScreen::class.java,
            EmployeesFilterArguments(
                title = null,
                parentId = parentId,
                groupId = groupId,
                groupType = groupType,
                searchQuery = null,
            )
        )
    }

    /**
     * Dispatches on the request's runtime type. Types not matched here go to BaseRouter.navigate,
     * so requests defined elsewhere still work.
     */
    override fun navigate(navigation: Navigation) {
        when (navigation) {
            is ToMaterialDetailsScreen -> {
                startMaterialDetailsScreen(
                    materialId = navigation.id,
                    contentType = navigation.type,
                    parentId = navigation.parentId,
                )
            }
            is ToMaterialListScreen -> {
                // Built before the duplicate check, because the comparison needs the exact
                // arguments that a forward would use.
                val arg = MaterialListScreen.Arguments(
                    moduleId = navigation.moduleId,
                    contentTypes = navigation.contentTypes,
                    parentId = navigation.parentId,
                    title = navigation.title,
                    checking = navigation.checking
                )
                // Go back instead of stacking a duplicate when the previous screen shows the same list
                val prev = router.currentItemNode?.parent?.data?.item
                // Compares with MaterialListScreen.Arguments' equals. A matching previous list is
                // returned to with back, so the same list is not stacked twice. Any difference in
                // moduleId, contentTypes, parentId, title or checking opens a new screen.
                if (prev is MaterialListScreen && prev.presenter?.arguments == arg) {
                    back()
                } else {
                    forward(MaterialListScreen::class.java, arg)
                }
            }
            is ToFilterScreen -> {
                forward(
                    FilterScreen::class.java,
                    FilterScreenArguments(
                        filter = navigation.filter
                    )
                )
            }
            is ToMaterialStatusListScreen -> {
                // Copies the request field by field into MaterialStatusListScreen.Arguments.
                val arg = MaterialStatusListScreen.Arguments(
                    moduleId = navigation.moduleId,
                    contentType = navigation.contentType,
                    id = navigation.id,
                    title = navigation.title,
                    parentId = navigation.parentId
                )
                forward(MaterialStatusListScreen::class.java, arg)
            }
            is ToMaterialStatusAttemptsListScreen -> {
                // Same shape as the status list, with status in place of title.
                val arg = MaterialAttemptsListScreen.Arguments(
                    moduleId = navigation.moduleId,
                    contentType = navigation.contentType,
                    id = navigation.id,
                    status = navigation.status,
                    parentId = navigation.parentId
                )
                forward(MaterialAttemptsListScreen::class.java, arg)
            }
            is ToTaskDetailsScreen -> {
                // Fields are matched by name, so the order of attemptId and userId here does not
                // matter.
                val arg = TaskDetailsScreen.Arguments(
                    contentType = navigation.contentType,
                    materialId = navigation.materialId,
                    attemptId = navigation.attemptId,
                    userId = navigation.userId,
                    parentId = navigation.parentId
                )
                forward(TaskDetailsScreen::class.java, arg)
            }
            is ToEmployeeDetailsScreen -> {
                // The callbacks read userId and parentId from the request when they fire. This is
                // the same behaviour as startEmployeeDetailsScreen.
                forward(
                    EmployeeDetailsScreen::class.java,
                    EmployeeDetailsArgument(
                        userId = navigation.userId,
                        parentId = navigation.parentId,
                        onRewardClick = {
                            startRewardDetailsScreen(it, navigation.userId, navigation.parentId)
                        },
                        onRewardListClick = {
                            startRewardsCategoryScreen(
                                category = it,
                                details = -1,
                                userId = navigation.userId,
                                parentId = navigation.parentId
                            )
                        }
                    )
                )
            }
            is ToFilterSelectCategoryScreen -> {
                // The request's parentId is passed as manageId, and the callback is passed through
                // unchanged.
                forward(
                    FilterSelectCategoryScreen::class.java,
                    FilterSelectCategoryScreen.Arguments(
                        moduleId = navigation.moduleId,
                        manageId = navigation.parentId,
                        selectedIds = navigation.selectedIds,
                        callback = navigation.callback
                    )
                )
            }
            is ToFilterSelectUserScreen -> {
                // Unlike the category picker, this screen receives parentId and the nullable
                // contentType under their own names.
                val arg = FilterSelectUserScreen.Arguments(
                    moduleId = navigation.moduleId,
                    parentId = navigation.parentId,
                    contentType = navigation.contentType,
                    selectedIds = navigation.selectedIds,
                    callback = navigation.callback
                )
                forward(FilterSelectUserScreen::class.java, arg)
            }
            is ToCheckingScreen -> {
                // Checked against the screen underneath, like the material list, so that opening
                // checking twice in a row goes back instead.
                val arg = CheckRequiredListScreen.Arguments(
                    parentId = navigation.parentId,
                    contentType = navigation.contentType,
                )
                val prev = router.currentItemNode?.parent?.data?.item
                // Goes back only when the previous screen is a CheckRequiredListScreen whose
                // arguments equal these; otherwise it forwards a new one.
                if (prev is CheckRequiredListScreen && prev.presenter?.arguments == arg) {
                    back()
                } else {
                    forward(CheckRequiredListScreen::class.java, arg)
                }
            }
            is ToProgramDetailsScreen -> {
                forward(
                    MyTeamProgramDetailsAndroidScreen::class.java,
                    MyTeamProgramDetailsArg(
                        userId = navigation.userId,
                        parentId = navigation.parentId,
                        programId = navigation.programId
                    )
                )
            }
            is ToTrackDetailsScreen -> {
                forward(
                    TrackDetailsScreen::class.java, TrackDetailsScreen.Arguments(
                        trackId = navigation.trackId,
                        userId = navigation.userId,
                        parentId = navigation.parentId
                    )
                )
            }
            is ToRewardActionsScreen -> {
                // Manager and Group each fill one of the two ids; a null or other ParentId leaves
                // both null.
                val team = (navigation.parentId as? ParentId.Manager)?.id
                val group = (navigation.parentId as? ParentId.Group)?.id
                forward(
                    RewardSelectTypeScreen::class.java,
                    RewardSelectTypeScreenArguments(
                        userId = navigation.userId,
                        managerId = team,
                        groupId = group,
                        onAssignRewardCategoryClick = { category ->
                            startRewardsCategoryScreen(null, category, navigation.userId, navigation.parentId)
                        },
                    ) {
                        // The trailing lambda is the last argument of
                        // RewardSelectTypeScreenArguments and just calls back.
                        back()
                    }
                )
            }
            is ToRewardDetailsScreen -> {
                // With null reward data the request is dropped and nothing opens.
                navigation.data?.let {
                    val team = (navigation.parentId as? ParentId.Manager)?.id
                    val group = (navigation.parentId as? ParentId.Group)?.id
                    // The request's details becomes rewardAction, and the fourth argument is
                    // passed positionally as null, as in startRewardDetailsScreen.
                    forward(
                        RewardDetailsScreen::class.java,
                        RewardDetailsArguments(
                            reward = it,
                            rewardAction = navigation.details,
                            userId = navigation.userId,
                            null,
                            managerId = team,
                            groupId = group
                        )
                    )
                }
            }
            is ToSelectTeamScreen -> {
                // Unlike start's picker, onSelect goes straight to startHomeScreen with the
                // choice, null included; only a non-null choice is stored.
                setRoot(
                    TeamSelectScreen::class.java,
                    TeamSelectScreen.Arguments(
                        null,
                        onSelect = {
                            if (it != null) {
                                teamGroupRepository.setCurrentId(it)
                            }
                            startHomeScreen(it)
                        },
                        onBack = {
                            (getActivity() as? ContainerActivity)?.openDrawer()
                        }
                    ))
            }
            else -> super.navigate(navigation)
        }
    }

    /**
     * Goes through navigate, so this ends in the ToRewardActionsScreen branch.
     */
    fun startFabsScreen(userId: Int, parentId: ParentId?) =
        navigate(toRewardActions(userId, parentId))

    /**
     * details is passed to the list and reused as rewardAction for every reward clicked in it. The
     * ParentId is split into managerId or groupId the same way as elsewhere.
     */
    fun startRewardsCategoryScreen(
        category: Category?,
        details: Int,
        userId: Int?,
        parentId: ParentId?
    ) {
        val parentIdTeam = (parentId as? ParentId.Manager)?.id
        val parentIdGroup = (parentId as? ParentId.Group)?.id

        forward(
            RewardsInfinityScreen::class.java,
            RewardsInfinityScreenArguments(
                details = details,
                category = category,
                userId = userId,
                managerId = parentIdTeam,
                groupId = parentIdGroup,
                isRating = false,
                ratingId = null,
                isMyTeam = true,
                onAddRewardClick = {
                    if (userId != null && parentId != null) {
                        // Runs only when both userId and parentId are non-null; otherwise an
                        // add-reward click does nothing.
                        startFabsScreen(userId, parentId)
                    }
                },
                onRewardClick = { rewardDate ->
                    navigate(
                        toRewardDetailsScreen(
                            data = rewardDate,
                            details = details,
                            userId = userId,
                            parentId = parentId
                        )
                    )
                }
            )
        )
    }

    /**
     * Returns no ScreenRouterState, so BaseRouter receives null from this router.
     */
    override fun createState(): ScreenRouterState? = null

}
