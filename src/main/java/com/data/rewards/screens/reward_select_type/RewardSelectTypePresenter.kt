/*
 * Turns overlay taps into the caller's callbacks from RewardSelectTypeScreenArguments, passing 1
 * for award and 2 for warn; in RewardsInfinityAndroidView, details values 1 and 2 select the award
 * and warn titles.
 */
package com.data.rewards.screens.reward_select_type

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

class RewardSelectTypePresenter : Presenter<BaseRouter, RewardSelectTypeAndroidView, Interactor, RewardSelectTypeScreenArguments>() {

    fun onCloseClick() = arguments.onBackClick()
    fun onWarnClick() = arguments.onAssignRewardCategoryClick(2)
    fun onAwardClick() = arguments.onAssignRewardCategoryClick(1)

}
