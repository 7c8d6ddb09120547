package com.elberex.rating.screens.conditions

import com.elberex.rating.RatingAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The rules of a rating, as a screen of its own (phones).
 */
class ConditionsAndroidScreen @Inject constructor(
    presenter: ConditionsPresenter,
    view: ConditionsView,
    interactor: ConditionsInteractor
) : Screen<RatingAndroidRouter, ConditionsPresenter, ConditionsView, ConditionsInteractor, ConditionsArguments>(
    presenter, view, interactor
)
