package com.elberex.rating.screens.conditions

import com.elberex.rating.RatingAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The rules of a rating on tablets, over the screen that opened them.
 */
class ConditionsTabletAndroidScreen @Inject constructor(
    presenter: ConditionsPresenter,
    view: ConditionsTabletView,
    interactor: ConditionsInteractor
) : Screen<RatingAndroidRouter, ConditionsPresenter, ConditionsTabletView, ConditionsInteractor, ConditionsArguments>(
    presenter, view, interactor
)
