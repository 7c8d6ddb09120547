package com.elberex.core.screens.filter

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The shared filter screen: groups of options of a FilterController, applied back to the
 * screen that opened it.
 */
class FilterScreen @Inject constructor(
    presenter: FilterPresenter,
    view: FilterAndroidView,
    interactor: Interactor
) : Screen<BaseRouter, FilterPresenter, FilterAndroidView, Interactor, FilterScreenArguments>(presenter, view, interactor)
