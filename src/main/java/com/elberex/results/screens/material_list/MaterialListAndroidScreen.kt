package com.elberex.results.screens.material_list

import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The learning tab of the results: tests, surveys and programs grouped by status. */
class MaterialListAndroidScreen @Inject constructor(
    presenter: MaterialListPresenter,
    view: MaterialListAndroidView,
    interactor: MaterialListInteractor
) : Screen<ResultsAndroidRouter, MaterialListPresenter, MaterialListAndroidView, MaterialListInteractor, MaterialListArguments>(
    presenter, view, interactor
)
