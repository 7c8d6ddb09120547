package com.elberex.info.screens.main

import com.elberex.info.InfoAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/**
 * The root of the info module: its categories.
 */
class InfoCategoriesAndroidScreen @Inject constructor(
    presenter: InfoCategoriesPresenter,
    view: InfoCategoriesAndroidView,
    interactor: InfoCategoriesInteractor
) : Screen<InfoAndroidRouter, InfoCategoriesPresenter, InfoCategoriesAndroidView, InfoCategoriesInteractor, ScreenArguments>(presenter, view, interactor)
