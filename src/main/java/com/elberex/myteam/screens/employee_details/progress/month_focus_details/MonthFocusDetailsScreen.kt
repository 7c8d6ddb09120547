/*
 * Puts the month-focus presenter, view and interactor, all injected, into one Screen. It fixes the
 * base router and the empty arguments type as the screen's type parameters.
 */
package com.elberex.myteam.screens.employee_details.progress.month_focus_details

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen

import javax.inject.Inject

class MonthFocusDetailsScreen @Inject constructor(
        presenter: MonthFocusDetailsPresenter,
        view: MonthFocusDetailsView,
        interactor: MonthFocusDetailsInteractor) :
        Screen<BaseRouter,
                MonthFocusDetailsPresenter,
                MonthFocusDetailsView,
                MonthFocusDetailsInteractor,
                MonthFocusDetailsScreenArguments>(presenter, view, interactor)
