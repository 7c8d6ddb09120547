package com.data.rewards.screens.rewards_category

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * One page of the rewards pager: the rewards of one category (or all) as a grid.
 */
class RewardsCategoryScreen @Inject constructor(
    presenter: RewardsCategoryPresenter,
    view: RewardsCategoryAndroidView,
    interactor: RewardsCategoryInteractor
) : Screen<BaseRouter, RewardsCategoryPresenter, RewardsCategoryAndroidView, RewardsCategoryInteractor, RewardsCategoryScreenArguments>(
    presenter, view, interactor
) {
    /** The pager names its tabs after the pages before it builds them: the presenter has the arguments at once. */
    override fun setArguments(arguments: RewardsCategoryScreenArguments?) {
        super.setArguments(arguments)
        presenter.arguments = arguments
    }

    /** What a pull-to-refresh on this page does (the pager reloads all its pages). */
    fun setRefreshListener(listener: () -> Unit) {
        presenter.refreshListener = listener
    }
}
