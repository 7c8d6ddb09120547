/*
 * Routes navigation for the rating module. It builds the starting screen stack from an optional
 * deeplink and opens rating, conditions and reward screens inside the module. It hands tests,
 * surveys, tasks, events and KPI results to other modules. Moves inside the module use forward and
 * setRoot from BaseRouter, while moves to another module format a deeplink with the target
 * module's formatter and pass it to ModuleManager. navigate translates the companion's legacy
 * navigation objects, and anything else falls through to the base router.
 */
package com.elberex.rating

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
import com.elberex.core.data.Reward
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.events.deeplinks.EventsFormatter
import com.elberex.events.deeplinks.EventsFormatterArguments
import com.elberex.modules.ModuleArguments
import com.elberex.modules.ModuleManager
import com.elberex.rating.deeplinks.RatingParser
import com.elberex.rating.screens.conditions.ConditionsAndroidScreen
import com.elberex.rating.screens.conditions.ConditionsArguments
import com.elberex.rating.screens.conditions.ConditionsTabletAndroidScreen
import com.elberex.rating.screens.detalization.DetalizationArguments
import com.elberex.rating.screens.detalization.DetalizationScreen
import com.elberex.rating.screens.main.RatingMainScreen
import com.elberex.results.deeplinks.ResultsFormatter
import com.elberex.results.deeplinks.ResultsFormatterArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.routing.ScreenRouterState
import com.elberex.tasks.deeplinks.TasksFormatter
import com.elberex.tasks.deeplinks.TasksFormatterArguments
import com.elberex.tasks.deeplinks.WebUrlConsts

import javax.inject.Inject

class RatingAndroidRouter @Inject constructor(
        router: Router<Screen<*, *, *, *, *>>,
        @param:IsTablet private val isTablet: Boolean
): BaseRouter(router) {

    /**
     * Looked up from the application assembly on first use, so the router can be built before a
     * ModuleManager is needed; only the cross-module start methods touch it.
     */
    private val moduleManager by lazy { BaseApp.getApplication().getAssembly().getInstance(ModuleManager::class.java) }
    private val parser = RatingParser()

    /**
     * Navigation commands that other code can send to this router; navigate turns each into a
     * screen transition.
     */
    companion object {
        class ToUserRatingDetails(val ratingId: Int, val isMyTeam: Boolean, val userId: Int): LegacyNavigation()
        class ToRulesScreen(val ratingId: Int): LegacyNavigation()

        fun toUserRatingDetails(ratingId: Int, isMyTeam: Boolean, userId: Int): ToUserRatingDetails {
            return ToUserRatingDetails(ratingId, isMyTeam, userId)
        }

        fun toRulesScreen(ratingId: Int): ToRulesScreen {
            return ToRulesScreen(ratingId)
        }
    }

    /**
     * The instance fetched here is discarded. Only the side effect of the lookup matters, and it
     * must happen before super handles the arguments.
     */
    override fun handleArguments(arguments: ModuleArguments?) {
        // Makes sure the rating feature is created before the arguments are handled
        BaseApp.getApplication().getAssembly().getInstance(RatingFeatureApi::class.java)
        super.handleArguments(arguments)
    }

    /**
     * Queues screens in order: the main rating screen as root, then reward details when the link
     * has a badge id, then either a user's detalization when a user id is present or the main
     * screen for a specific rating. For example, a link with badge 5 and rating 3 but no user
     * queues the root, reward 5, then the main screen for rating 3. A link with user 7 and no
     * rating queues detalization for user 7 with ratingId -1.
     */
    override fun start(deeplink: Deeplink?) {
        deeplink?.also {
            val data = parser.parse(it)
            addScreenToBuffer { setRoot(RatingMainScreen::class.java) }
            data.badgeId?.also { badgeId ->
                addScreenToBuffer { startRewardDetailizationScreen(badgeId.toInt()) }
            }
            data.userId?.also { userId ->
                addScreenToBuffer {
                    forward(
                            DetalizationScreen::class.java,
                            DetalizationArguments(ratingId = data.ratingId?.toInt() ?: -1, isMyTeam = false, userId = userId.toInt())
                    )
                }
            } ?: run {
                // Runs only when the link has no user id, because otherwise also returns the
                // non-null user id and the elvis branch is skipped.
                data.ratingId?.also { ratingId ->
                    addScreenToBuffer { forward(RatingMainScreen::class.java, RatingMainScreen.Arguments(ratingId.toInt(), false, false)) }
                }
            }
        }
        // Without a deeplink, only the main rating screen is set as root.
        deeplink ?: addScreenToBuffer { setRoot(RatingMainScreen::class.java) }
    }

    /**
     * Passes an empty Reward together with the badge id, unlike startRewardDetailsScreen, which
     * passes real reward data and a user id.
     */
    private fun startRewardDetailizationScreen(badgeId: Int) {
        forward(RewardDetailsScreen::class.java, RewardDetailsArguments(Reward(), 0, null, badgeId, null, null))
    }

    /**
     * Tablets get a separate conditions screen class, and both screen classes receive the same
     * ConditionsArguments.
     */
    fun startConditionsScreen(id: Int) {
        forward(
                if (isTablet) ConditionsTabletAndroidScreen::class.java else ConditionsAndroidScreen::class.java,
                ConditionsArguments(id)
        )
    }

    fun startTestScreen(moduleId: Int, materialId: Int) {
        moduleManager.forward(
                AttestationFormatter()
                        .format(
                        AttestationFormatterArguments(
                                moduleId = moduleId,
                                contentId = materialId,
                                isFullScreenOpening = true
                        )
                )
        )
    }

    /**
     * Differs from startTestScreen only by setting the INTERVIEWS category; the test variant
     * leaves the category at the formatter arguments' default.
     */
    fun startSurveyScreen(moduleId: Int, materialId: Int) {
        moduleManager.forward(
                AttestationFormatter()
                        .format(
                        AttestationFormatterArguments(
                                moduleId = moduleId,
                                categoryType = AttestationCategory.INTERVIEWS,
                                contentId = materialId,
                                isFullScreenOpening = true
                        )
                )
        )
    }

    fun startTaskScreen(moduleId: Int, materialId: Int, tab: WebUrlConsts.Tab) {
        moduleManager.forward(
                TasksFormatter()
                        .format(
                        TasksFormatterArguments(
                                moduleId = moduleId,
                                tab = tab,
                                taskId = materialId,
                                isFullScreenOpening = true
                        )
                )
        )
    }

    /**
     * Unlike the other cross-module calls, events are opened with isSingleScreen rather than
     * isFullScreenOpening.
     */
    fun startEventScreen(moduleId: Int, materialId: Int) {
        moduleManager.forward(
                EventsFormatter()
                        .format(
                        EventsFormatterArguments(
                                moduleId = moduleId,
                                eventId = materialId,
                                isSingleScreen = true
                        )
                )
        )
    }

    fun startRewardDetailsScreen(data: Reward, userId: Int) {
        forward(RewardDetailsScreen::class.java, RewardDetailsArguments(data, 0, userId, null, null, null))
    }

    /**
     * The second callback opens reward details with the same userId that was given for the list;
     * the first callback does nothing.
     */
    fun startRewardsCategoryDetailsScreen(category: Category, userId: Int, ratingId: Int, isMyTeam: Boolean) {

        forward(
                RewardsInfinityScreen::class.java,
                RewardsInfinityScreenArguments(
                        0,
                        category,
                        userId,
                        null,
                        null,
                        true,
                        ratingId,
                        isMyTeam,
                        { },
                        { startRewardDetailsScreen(it, userId) }
                )
        )
    }

    /**
     * Builds the same arguments as startRewardsCategoryDetailsScreen; the only difference is that
     * the category may be null here.
     */
    fun startRewardsCategoryDetailsOtherUsersScreen(category: Category?, userId: Int, ratingId: Int, isMyTeam: Boolean) {

        forward(
                RewardsInfinityScreen::class.java,
                RewardsInfinityScreenArguments(
                        0,
                        category,
                        userId,
                        null,
                        null,
                        true,
                        ratingId,
                        isMyTeam,
                        { },
                        { startRewardDetailsScreen(it, userId) }
                )
        )
    }

    /**
     * The results module's WebUrlConsts is written out in full because the imported WebUrlConsts
     * is the tasks one.
     */
    fun startResultsKpiScreen(moduleId: Int, kpiId: Int) {
        moduleManager.forward(
                ResultsFormatter()
                        .format(
                        ResultsFormatterArguments(
                                moduleId = moduleId,
                                tab = com.elberex.results.deeplinks.WebUrlConsts.Tab.KPI,
                                isFullScreenOpening = true,
                                kpiId = kpiId
                        )
                )
        )
    }

    /**
     * Navigation types not handled here are left to BaseRouter.
     */
    override fun navigate(navigation: Navigation) {
        when (navigation) {
            is ToUserRatingDetails -> forward(DetalizationScreen::class.java, DetalizationArguments(navigation.ratingId, navigation.isMyTeam, navigation.userId))
            is ToRulesScreen -> startConditionsScreen(navigation.ratingId)
            else -> super.navigate(navigation)
        }
    }

    /**
     * Returns null, so this router supplies no ScreenRouterState of its own.
     */
    override fun createState(): ScreenRouterState? = null
}
