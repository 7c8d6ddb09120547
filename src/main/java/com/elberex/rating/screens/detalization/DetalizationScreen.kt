package com.elberex.rating.screens.detalization

import com.elberex.rating.RatingAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * A user's details in a rating: place, points, badges, KPI and the materials that brought points.
 */
class DetalizationScreen @Inject constructor(
    presenter: DetalizationPresenter,
    view: DetalizationView,
    interactor: DetalizationInteractor
) : Screen<RatingAndroidRouter, DetalizationPresenter, DetalizationView, DetalizationInteractor, DetalizationArguments>(
    presenter, view, interactor
)
