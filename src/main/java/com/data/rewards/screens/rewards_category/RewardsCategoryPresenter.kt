/*
 * Turns the rewards in the screen arguments into grid rows of components. The grid is redrawn
 * whenever the arguments change or a reward loses its new mark. rows decides whether to group;
 * header builds a category row, and cell builds a reward row from the reward's flags and the
 * pending revoke list. Clicks come back through onClick, which reads the reward from the row's
 * ItemComponent. Reports to the server run in a main-dispatcher coroutine scope held by the
 * presenter.
 */
package com.data.rewards.screens.rewards_category

import com.data.rewards.screens.RevokedRewardsRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.Reward
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.getModuleConfiguration
import com.elberex.core.screens.BaseRouter
import com.elberex.commonresources.data.api.Image
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A page of rewards as a grid. On the "all" page the rewards of several categories are grouped
 * under a header per category. A reward whose revoke is pending is shown as not awarded. A click
 * drops the reward's "new" mark and opens it, unless it is not available.
 */
class RewardsCategoryPresenter @Inject constructor() :
    ListPresenter<BaseRouter, RewardsCategoryAndroidView, RewardsCategoryInteractor, RewardsCategoryScreenArguments>(),
    OnComponentClickListener {

    /** Set by the pager: a pull-to-refresh on a page reloads all pages. */
    var refreshListener: (() -> Unit)? = null

    /**
     * This is looked up from the app's assembly on first use, which is when the first row or
     * header count checks a revoke.
     */
    private val revokedRewardsRepository: RevokedRewardsRepository by lazy {
        BaseApp.getApplication().assembly.getInstance(RevokedRewardsRepository::class.java)
    }

    /**
     * Coroutines run on the main dispatcher under a Job created with this presenter.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    override fun viewCreated() {
        super.viewCreated()
        // The arguments must already be set here. The screen passes them to the presenter as soon
        // as it receives them.
        view.setData(rows(arguments.rewards))
    }

    override fun setArguments(arguments: RewardsCategoryScreenArguments?) {
        super.setArguments(arguments)
        // Before the view is constructed, only the arguments are stored and viewCreated draws them
        // later. After that, new arguments redraw the grid at once.
        if (arguments != null && view?.isConstructed == true) view.setData(rows(arguments.rewards))
    }

    override fun onRefresh() {
        // Without a listener, the progress indicator is faded out at once, so a pull on a page
        // outside the pager still ends.
        refreshListener?.invoke() ?: view.fadeOutProgress()
    }

    override fun onClick(componentData: ComponentData) {
        // A row without an ItemComponent, such as a category header, is ignored.
        val reward = (componentData.data[ItemComponent::class.java] as? ItemComponent)?.get<Reward>() ?: return
        if (reward.isNew) {
            val assignmentId = reward.assignmentId
            // The server report needs an assignment id. A reward without one still loses its mark
            // locally.
            if (assignmentId != null) {
                val moduleId = getModuleConfiguration().id
                // The click does not wait for the report, and its result is not checked here.
                coroutineScope.launch { interactor.sendRewardIsNew(moduleId, reward) }
            }
            // The flag is cleared on the reward itself because rows rebuilds every cell from the
            // rewards list, and cell adds IsNewComponent from reward.isNew.
            reward.isNew = false
            componentData.data.remove(IsNewComponent::class.java)
            view.setData(rows(arguments.rewards))
        }
        // An unavailable reward shows a message instead of opening. Its new mark has already been
        // dropped above.
        if (!reward.isAvailable) {
            view.showAwardUnavailable()
        } else {
            arguments.onRewardClick(reward)
        }
    }

    private fun isRevoked(reward: Reward): Boolean =
        reward.assignmentId?.let { revokedRewardsRepository.contains(it) } == true

    private fun rows(rewards: List<Reward>): List<ComponentData> {
        // Grouping happens only on the all page (id -1) and only when the rewards span more than
        // one category. For example, an all page whose rewards are all in category 3 stays a flat
        // grid.
        val grouped = arguments.category.id == -1 && rewards.map { it.categoryId }.distinct().size > 1
        if (!grouped) return rewards.map { cell(it) }
        // groupBy keeps categories in order of first appearance, so header order follows the
        // incoming list.
        return rewards.groupBy { it.categoryId }.flatMap { (_, items) ->
            val awarded = items.count { it.isAwarded && !isRevoked(it) }
            // The header takes its title from the group's first item; a null category name gives
            // an empty title.
            listOf(header(items.first().categoryName.orEmpty(), "$awarded/${items.size}")) + items.map { cell(it) }
        }
    }

    private fun header(title: String, description: String) = ComponentData().apply {
        this += IsGroupComponent
        this += TitleDescriptionComponent(title, description)
    }

    private fun cell(reward: Reward) = ComponentData().apply {
        this += IdComponent(reward.id)
        if (reward.isNew) this += IsNewComponent
        if (!reward.comment.isNullOrEmpty()) this += HasCommentComponent
        // A cell is locked when the reward is not awarded or its revoke is pending, matching the
        // header count.
        if (!reward.isAwarded || isRevoked(reward)) this += IsLockComponent
        this += ImageComponent(Image(reward.icon).apply { medium = reward.icon })
        // The score goes in the title slot and the name in the description slot. For example, 5
        // reads +5, 0 reads 0 and -2 reads -2.
        this += TitleDescriptionComponent(
            if (reward.scores <= 0) reward.scores.toString() else "+" + reward.scores,
            reward.name
        )
        this += ItemComponent(reward)
        // The category label is added unless the reward hides it or has no category name.
        if (!reward.hideCategory && !reward.categoryName.isNullOrEmpty()) this += CategoryComponent(reward.categoryName.orEmpty())
    }
}
