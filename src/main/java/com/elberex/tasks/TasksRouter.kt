/*
 * Routes navigation inside the tasks module. start turns an optional deeplink into a queue of
 * screens, and the public start methods push task, history and image screens onto the shared
 * router. Companion factories build ScreenNavigation targets and LegacyNavigation objects, and
 * navigate maps each legacy class to its start method. TasksMainScreen is the root, and tab
 * switches reach it only through getMainScreenOrNull, so they do nothing when another screen is on
 * top. Back handling lets TaskProcessScreen keep the user on it, and BackToHome either goes back
 * to the common home or replaces the module.
 */
package com.elberex.tasks

import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.FullImageScreen
import com.elberex.core.screens.FullScreenImageArguments
import com.elberex.modules.ModuleManager
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.routing.ScreenRouterState
import com.elberex.tasks.deeplinks.TasksParser
import com.elberex.tasks.deeplinks.WebUrlConsts
import com.elberex.tasks.screens.history_task_detalization.HistoryTaskDetalizationArguments
import com.elberex.tasks.screens.history_task_detalization.HistoryTaskDetalizationScreen
import com.elberex.tasks.screens.history_tasks.HistoryTasksScreen
import com.elberex.tasks.screens.improvement_tasks.ImprovementTasksScreen
import com.elberex.tasks.screens.main.TasksMainScreen
import com.elberex.tasks.screens.process.TaskProcessScreen
import com.elberex.tasks.screens.tasks.TasksScreen
import com.elberex.tasks_api.TaskFeatureApi

import javax.inject.Inject

class TasksRouter @Inject constructor(
        router: Router<Screen<*, *, *, *, *>>,
        @IsTablet
        private val isTablet: Boolean
) : BaseRouter(router) {
    companion object {
        fun navigateToTasksImprovementScreen(): ScreenNavigation.Forward =
                ScreenNavigation.Forward(
                        target = ImprovementTasksScreen::class.java
                )

        /**
         * The id is passed as answerId, the same argument startAnswerDetailsScreen builds.
         */
        fun navigateToHistoryTaskDetailsScreen(id: Int): ScreenNavigation.Forward =
                ScreenNavigation.Forward(
                        target = HistoryTaskDetalizationScreen::class.java,
                        arguments = HistoryTaskDetalizationArguments(fileToken = "", answerId = id)
                )

        /** Legacy navigation */
        fun toTaskProcessScreenFromAnswersDetails(id: Int, attemptId: Int) = ToTaskProcessScreenFromAnswersDetails(id = id, attemptId = attemptId)

        class ToTaskProcessScreenFromAnswersDetails(val id: Int, val attemptId: Int) : LegacyNavigation()

        /**
         * Leaves draftId null; toTaskProcessDraftScreen fills it. Both are handled by the
         * ToTaskProcessScreen branch of navigate, where attemptId stays null.
         */
        fun toTaskProcessScreen(id: Int) = ToTaskProcessScreen(taskId = id)

        fun toTaskProcessDraftScreen(taskId: Int, draftId: Int) = ToTaskProcessScreen(taskId = taskId, draftId = draftId)

        class ToTaskProcessScreen(val taskId: Int, val draftId: Int? = null) : LegacyNavigation()

        fun backToHome() = BackToHome()

        class BackToHome : LegacyNavigation()
    }

    private val parser = TasksParser()

    override fun start(deeplink: Deeplink?) {
        BaseApp.getApplication().assembly.getInstance(TaskFeatureApi::class.java)
        if (deeplink != null) {
            // Each tab queues the root screen first and then, only when the deeplink has a taskId,
            // one more screen on top of it.
            val parsedData = parser.parse(deeplink)
            when (parsedData.tab) {
                WebUrlConsts.Tab.HISTORY -> {
                    addScreenToBuffer {
                        startHistoryTabScreen()
                    }
                    // For the history tab, taskId is used as the answer id of the details screen.
                    parsedData.taskId?.let { addScreenToBuffer { startAnswerDetailsScreen(it) } }
                }
                WebUrlConsts.Tab.TASKS -> {
                    addScreenToBuffer {
                        startHomeScreen()
                    }
                    parsedData.taskId?.let { addScreenToBuffer { startTaskProcessScreen(it) } }
                }
            }
        } else {
            addScreenToBuffer {
                startHomeScreen()
            }
        }
    }

    /**
     * setRoot makes the main screen the base of the stack and passes this module's id to it.
     */
    private fun startHomeScreen() {
        setRoot(TasksMainScreen::class.java, TasksMainScreen.Arguments(moduleId = module.id))
    }

    private fun startHistoryTabScreen() {
        // Creates the root first when the stack is empty, so the cast below can find
        // TasksMainScreen. If some other screen is current, the cast gives null and no tab is
        // shown.
        if (currentScreen == null) startHomeScreen()
        val screen = getMainScreenOrNull()
        screen?.showTab(HistoryTasksScreen::class.java)
    }

    fun startTaskProcessScreen(id: Int, attemptId: Int? = null, draftId: Int? = null) {
        forward(TaskProcessScreen::class.java, arguments = TaskProcessScreen.Arguments(taskId = id, attemptId = attemptId, draftId = draftId))
    }

    fun startTaskProcessScreenFromAnswersDetails(id: Int, attemptId: Int?) {
        // On tablets the main screen switches to the TasksScreen tab before the process screen is
        // pushed.
        if (isTablet) {
            val screen = getMainScreenOrNull()
            screen?.showTab(TasksScreen::class.java)
        }
        startTaskProcessScreen(id = id, attemptId = attemptId)
    }

    fun startAnswerDetailsScreen(id: Int) {
        forward(HistoryTaskDetalizationScreen::class.java, HistoryTaskDetalizationArguments(fileToken = "", answerId = id))
    }

    private fun getMainScreenOrNull(): TasksMainScreen? = currentScreen as? TasksMainScreen

    fun startImageScreen(image: Image) {
        forward(FullImageScreen::class.java, FullScreenImageArguments(image = image))
    }

    private fun goBackOrHome() {
        // With more than one screen stacked, it returns to the common home. A lone screen instead
        // has its module replaced with null.
        if (router.length > 1) {
            super.goBackToCommonHome()
        } else {
            BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java)
                    .replaceModule(
                            module.id,
                            null
                    )
        }
    }

    /**
     * Legacy navigation objects from the companion factories end here, and anything unknown goes
     * to BaseRouter.
     */
    override fun navigate(navigation: Navigation) {
        when (navigation) {
            is BackToHome -> goBackOrHome()
            is ToTaskProcessScreenFromAnswersDetails -> startTaskProcessScreenFromAnswersDetails(id = navigation.id, attemptId = navigation.attemptId)
            is ToTaskProcessScreen -> startTaskProcessScreen(id = navigation.taskId, draftId = navigation.draftId)
            else -> super.navigate(navigation)
        }
    }

    override fun performOnBack(): Boolean {
        // When a TaskProcessScreen refuses to go back, this returns true, so the press counts as
        // handled and the screen stays.
        return when (val currentScreen = currentScreen) {
            is TaskProcessScreen -> if (currentScreen.canGoBack()) super.performOnBack() else true
            else -> super.performOnBack()
        }
    }

    /**
     * Returns null, so this router supplies no ScreenRouterState.
     */
    override fun createState(): ScreenRouterState? = null
}
