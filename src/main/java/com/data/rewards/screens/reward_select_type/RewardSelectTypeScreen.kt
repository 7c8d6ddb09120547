/*
 * Constructor-injected screen that joins the select-type presenter, the view and a plain
 * Interactor under RatingAndroidRouter, and adds no behavior of its own.
 */
package com.data.rewards.screens.reward_select_type

import com.elberex.rating.RatingAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

class RewardSelectTypeScreen @Inject constructor(
    presenter: RewardSelectTypePresenter,
    view: RewardSelectTypeAndroidView,
    interactor: Interactor
) : Screen<RatingAndroidRouter, RewardSelectTypePresenter, RewardSelectTypeAndroidView, Interactor, RewardSelectTypeScreenArguments>(presenter, view, interactor)
