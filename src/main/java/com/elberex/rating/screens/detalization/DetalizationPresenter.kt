/*
 * Drives the rating detalization screen: it loads the header and categorized materials through the
 * interactor, pushes them to the view, and routes clicks on materials, rewards and categories to
 * other screens. Loading runs on the io scheduler and results arrive on the main-thread scheduler.
 * The last loaded badge list is kept so that a reward's new marker can be cleared locally.
 * Arguments must be set before most click handlers run, because they dereference them with !!. On
 * tablets the progress fade is skipped and going offline produces no toast.
 */
package com.elberex.rating.screens.detalization

import com.data.rewards.screens.rewards.RewardsClickListener
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.moduleConfiguration
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.Reward
import com.elberex.core.data.Category as CoreCategory
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.MainThread
import com.elberex.core.services.analytics.RatingAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.core.view.adapters.header_expandable.ExpandablePresenter
import com.elberex.rating.RatingAndroidRouter
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.tasks.deeplinks.WebUrlConsts

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DetalizationPresenter @Inject constructor(
        @MainThread private val mainThread: Scheduler,
        private val analyticService: RatingAnalyticService,
        @IsTablet private val isTablet: Boolean
) : ListPresenter<RatingAndroidRouter, DetalizationView, DetalizationInteractor, DetalizationArguments>(),
    ExpandablePresenter,
    RewardsClickListener {
    companion object {
        /**
         * Shared by every presenter instance through the companion object, and overwritten with
         * the header's order on each successful load.
         */
        var userOrder: Int? = null
    }

    private val configurationManager = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    private var badgesData: List<ComponentData> = emptyList()
    /**
     * Main-dispatcher scope, used here only to report a reward as seen from the click handler.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    override fun showed() {
        sync()
    }

    override fun setArguments(arguments: DetalizationArguments) {
        val oldArgs = this.arguments
        super.setArguments(arguments)
        // Reloads only once the screen exists and the arguments have changed. Because
        // DetalizationArguments is a plain class, != compares references, so any new instance
        // triggers a reload.
        if (screen.isConstructed && (oldArgs == null || oldArgs != arguments))
            sync()
    }

    override fun onRefresh() {
        sync()
    }

    fun onSyncClick() {
        sync()
    }

    private fun sync(): Unit = with(interactor) {
        if (isOnline) {
            // With null arguments nothing is requested and the view keeps its current state.
            arguments?.let { args ->
                addDisposable(getRatingBadgeUser(args.ratingId, args.isMyTeam, args.userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(mainThread)
                    .doOnSubscribe { if (!isTablet) view.fadeInProgress() }
                    .doFinally { if (!isTablet) view.fadeOutProgress() }
                    .subscribe { data, err ->
                        if (err == null) {
                            view.onNotEmpty()
                            userOrder = data.left.order
                            badgesData = data.left.rewardsBean.badgesData
                            view.setData(data.left, data.right)
                            // When exactly one category comes back, it is expanded at position 0
                            // through the same toggle that taps use.
                            if (data.right.size == 1)
                                onExpandClick(data.right.keys.iterator().next(), 0)
                        } else {
                            view.onEmpty()
                            // A load error always empties the view, but the network toast appears
                            // only for a positive user id.
                            if (arguments!!.userId > 0)
                                view.showToastNetworkError()
                        }
                    }
                )
            }
        } else {
            view.onEmpty()
            if (!isTablet)
                view.showToastNetworkError()
        }
    }

    override fun onExpandClick(category: Category, position: Int) {
        // Picks collapse or expand from the current flag and only then flips it, so the view acts
        // on the state from before the tap.
        if (category.isExpanded)
            view.collapse(category, position)
        else
            view.expand(category, position)
        category.isExpanded = !category.isExpanded
    }

    fun onSeeMoreClick() {
        router.startRewardsCategoryDetailsOtherUsersScreen(null, arguments!!.userId, arguments!!.ratingId, arguments!!.isMyTeam)
    }

    fun onMaterialClick(material: RatingMaterialModel) {
        // Materials open only on the signed-in user's own detalization; for anyone else the click
        // is ignored.
        if (arguments?.userId != interactor.user.id) return
        if (material.isActive) {
            analyticService.sendMaterialClickEvent()
            when (material.type) {
                is RatingMaterialModel.Type.Content -> {
                    // Content is routed by its type string to the matching module. Interviews and
                    // tests both look up the evaluations module, and an unknown type or a missing
                    // module configuration does nothing.
                    when (material.type.type) {
                        "task" -> {
                            // Assigned tasks open on the tasks tab; any other status opens the
                            // history tab.
                            val tab = if (material.status == StatusMaterial.ASSIGNED)
                                WebUrlConsts.Tab.TASKS
                            else
                                WebUrlConsts.Tab.HISTORY
                            configurationManager.getSupportModuleConfiguration("tasks")?.let {
                                router.startTaskScreen(it.id, material.id, tab)
                            }
                        }
                        "events" -> {
                            configurationManager.getSupportModuleConfiguration("events")?.let {
                                router.startEventScreen(it.id, material.id)
                            }
                        }
                        "interviews" -> {
                            configurationManager.getSupportModuleConfiguration("evaluations")?.let {
                                router.startSurveyScreen(it.id, material.id)
                            }
                        }
                        "tests" -> {
                            configurationManager.getSupportModuleConfiguration("evaluations")?.let {
                                router.startTestScreen(it.id, material.id)
                            }
                        }
                    }
                }
                is RatingMaterialModel.Type.Material -> {
                    router.openLink(material.deeplink)
                }
            }
        } else {
            view.showUnavailableToast()
        }
    }

    fun isCurrentUser(id: Int) = interactor.isCurrentUser(id)

    fun showRewardDetails(reward: Reward) {
        router.startRewardDetailsScreen(reward, arguments!!.userId)
    }

    override fun onRewardsClick() {
        router.startRewardsCategoryDetailsOtherUsersScreen(null, arguments!!.userId, arguments!!.ratingId, arguments!!.isMyTeam)
    }

    override fun onSingleRewardClick(reward: Reward) {
        analyticService.sendBadgeDetailsClickEvent()
        // A new reward is reported in the background and marked seen on the object. Its badge
        // entry, matched by IdComponent id, then has IsNewComponent taken off before the reward
        // items are redrawn.
        if (reward.isNew) {
            coroutineScope.launch {
                val moduleId = moduleConfiguration.id
                interactor.sendRewardIsNew(moduleId, listOf(reward))
            }
            reward.isNew = false
            this.badgesData.find {
                val component = it.data[IdComponent::class.java] as? IdComponent
                component != null &&
                    component.id == reward.id
            }?.let {
                it -= IsNewComponent
            }
            view.updateRewardItems()
        }
        // This availability check runs after the new-marker handling, so even an unavailable
        // reward is marked seen.
        if (!reward.isAvailable) {
            view.showAwardUnavailableToast()
        } else {
            router.startRewardDetailsScreen(reward, arguments!!.userId)
        }
    }

    override fun onCategoryClick(category: CoreCategory) {
        // The signed-in user's own categories open the regular category screen; other users'
        // categories open the variant for other users.
        if (interactor.isCurrentUser(arguments!!.userId))
            router.startRewardsCategoryDetailsScreen(category, arguments!!.userId, arguments!!.ratingId, arguments!!.isMyTeam)
        else
            router.startRewardsCategoryDetailsOtherUsersScreen(category, arguments!!.userId, arguments!!.ratingId, arguments!!.isMyTeam)
    }
}
