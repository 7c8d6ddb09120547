/*
 * Binds the rewards presenter, view and interactor into an infinity-pager screen; the presenter
 * casts its screen to this type to reach the module that assembles the category tabs.
 */
package com.data.rewards.screens.rewards

import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.InfinityPagerAndroidScreen
import javax.inject.Inject

class RewardsInfinityScreen @Inject constructor(
    presenter: RewardsInfinityPresenter,
    view: RewardsInfinityAndroidView,
    interactor: RewardsInfinityInteractor
) : InfinityPagerAndroidScreen<BaseRouter, RewardsInfinityPresenter, RewardsInfinityAndroidView, RewardsInfinityInteractor, RewardsInfinityScreenArguments>(
    presenter, view, interactor
)
