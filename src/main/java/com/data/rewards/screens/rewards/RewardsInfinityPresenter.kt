/*
 * Loads the reward list through the interactor and turns it into pager tabs: a leading all-rewards
 * tab plus one RewardsCategoryScreen per category. Loading starts in viewCreated and reruns on
 * refresh events from the event bus or on a pull from any tab. The presenter registers with the
 * bus after the first load starts and unregisters in destroy. Each load replaces every tab through
 * view.setScreens, while needScroll lets only the first successful load jump to the category named
 * in the arguments.
 */
package com.data.rewards.screens.rewards

import com.data.rewards.screens.rewards_category.RewardsCategoryScreen
import com.data.rewards.screens.rewards_category.RewardsCategoryScreenArguments
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Category
import com.elberex.core.data.Reward
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.MyTeamEventBus
import com.elberex.core.events.RefreshRewards
import com.elberex.core.events.UpdateUserInfo
import com.elberex.core.screens.BaseRouter
import com.elberex.core.utils.CoreStringProvider
import com.elberex.screens.Screen
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class RewardsInfinityPresenter @Inject constructor(
    val userStorage: UserStorage,
    private val eventBus: MyTeamEventBus
) : Presenter<BaseRouter, RewardsInfinityAndroidView, RewardsInfinityInteractor, RewardsInfinityScreenArguments>(),
    AppEventListener {

    /**
     * Resolved from the application's assembly on first use; it supplies the title of the
     * all-rewards tab.
     */
    private val stringProvider by lazy {
        BaseApp
            .getApplication().assembly.getInstance(CoreStringProvider::class.java)
    }


    /**
     * Cleared after the first successful load, so later refreshes leave the current tab where it
     * is instead of jumping back to the requested category.
     */
    private var needScroll = true

    /**
     * Both refresh and user-info events rerun the full load; any other event is ignored.
     */
    override fun onEvent(event: AppEvent) = when (event) {
        is RefreshRewards,
        is UpdateUserInfo -> {
            getRatingBadge()
        }
        else -> Unit
    }

    override fun viewCreated() {
        super.viewCreated()
        onRefresh()
        eventBus.addListener(this)
        // The add-reward button shows only when details is -1 and a group or manager id is set.
        if (arguments.details == -1 && canAward())
            view.showFab()
        else
            view.hideFab()
    }

    private fun canAward(): Boolean {
        return arguments.groupId != null || arguments.managerId != null
    }

    fun onFabClick() {
        arguments.onAddRewardClick.invoke()
    }

    /**
     * Fetches on the io scheduler and handles the result on the main thread, with progress shown
     * from subscription until success or error; the subscription is handed to addDisposable.
     */
    private fun getRatingBadge() {
        addDisposable(
            interactor.getRewards(
                arguments.details,
                arguments.userId,
                arguments.isRating,
                arguments?.managerId,
                arguments?.groupId,
                arguments?.ratingId,
                arguments?.isMyTeam ?: false
            ).subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).doOnSubscribe {
                view.fadeInProgress()
            }.doFinally {
                view.fadeOutProgress()
            }.subscribe { response, error ->
                val module = (screen as RewardsInfinityScreen).module
                if (response != null) {
                    val module = (screen as RewardsInfinityScreen).module
                    val badges = response.success
                    // Categories are looked up once per id; a badge without a matching category throws
                    val categoryCache = mutableMapOf<Int, Category>()
                    // Each badge becomes a Reward carrying its category name, or an empty string
                    // when that name is null.
                    val rewards = badges.badges.map { dto ->
                        val category = categoryCache.getOrPut(dto.categoryId) {
                            badges.categories.first { it.id == dto.categoryId }
                        }
                        Reward(dto, category.name ?: "")
                    }

                    val categories = response.success.categories
                    val map: Map<Category, List<Reward>>? = categories?.associateWith { category ->
                        rewards.filter { it.categoryId == category.id }
                    }

                    val intScreens: MutableList<Screen<*, *, *, *, *>> = mutableListOf()
                    val extSize = response.success.categories?.size
                    // Per-category tabs are built only for two or more categories. With zero or
                    // one, only the all-rewards tab exists and each reward is marked to hide its
                    // category.
                    if (response.success.categories?.isEmpty() == false && extSize != null && extSize > 1) {
                        if (map == null) {
                            arrayListOf()
                        } else {
                            // One tab per category, holding only the rewards whose categoryId
                            // matches; every tab shares this screen's details, user, manager,
                            // group and click settings.
                            map.map { (category, rewards) ->
                                val screen = module.assembleScreenUnsafe(
                                    RewardsCategoryScreen::class.java
                                )
                                screen?.arguments = RewardsCategoryScreenArguments(
                                    category = category,
                                    rewards = rewards,
                                    details = arguments.details,
                                    userId = arguments.userId,
                                    managerId = arguments.managerId,
                                    groupId = arguments.groupId,
                                    onRewardClick = arguments.onRewardClick
                                )
                                screen
                            }
                        }

                            ?.let {
                                intScreens.addAll(it)
                            }
                    } else {
                        for (reward in rewards) {
                            reward.hideCategory = true
                        }
                    }

                    val screen = module.assembleScreenUnsafe(
                        RewardsCategoryScreen::class.java
                    )
                    screen?.arguments = RewardsCategoryScreenArguments(
                        category = Category(-1, stringProvider.getAllString(), -1),
                        rewards = rewards,
                        details = arguments.details,
                        userId = arguments.userId,
                        managerId = arguments.managerId,
                        groupId = arguments.groupId,
                        onRewardClick = arguments.onRewardClick
                    )
                    // The all-rewards tab always goes first, so each category tab sits one
                    // position after its index in the response.
                    intScreens.add(0, screen)

                    // A pull-to-refresh in any tab reloads the whole pager.
                    for (s in intScreens) {
                        (s as? RewardsCategoryScreen)?.setRefreshListener {
                            onRefresh()
                        }
                    }

                    view.setScreens(intScreens)

                    if (needScroll) {

                        needScroll = false

                        // Categories [7, 9] with requested id 9 give index 1 + 1 = 2. An unknown
                        // id gives -1 + 1 = 0, the all-rewards tab. With a single category there
                        // is only one tab, so index 1 is capped to 0.
                        arguments.category?.id?.let { id ->
                            view.scrollTo(
                                (response.success.categories.indexOfFirst { category -> category.id == id } + 1)
                                    .coerceAtMost(intScreens.size - 1)
                            )
                        }
                    }
                } else if (error != null) {
                    // On failure the pager still gets a single empty all-rewards tab before the
                    // connection error is shown.
                    val list: MutableList<Screen<*, *, *, *, *>> = mutableListOf()
                    val screen = module.assembleScreenUnsafe(
                        RewardsCategoryScreen::class.java
                    )
                    screen?.arguments = RewardsCategoryScreenArguments(
                        category = Category(-1, stringProvider.getAllString(), -1),
                        rewards = listOf(),
                        details = arguments.details,
                        managerId = arguments.managerId,
                        groupId = arguments.groupId,
                        onRewardClick = arguments.onRewardClick
                    )
                    list.add(0, screen)
                    view.setScreens(list)
                    view.showConnectionError()
                }
            }
        )
    }

    fun onRefresh() {
        getRatingBadge()
    }

    override fun destroy() {
        super.destroy()
        // Pairs with the addListener call in viewCreated.
        eventBus.removeListener(this)
    }
}
