package com.elberex.myteam.screens.employees_filter

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/**
 * The employee filter: groups and form answers, one level at a time. It draws its own toolbar.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
internal class EmployeesFilterScreen @Inject constructor(
    presenter: EmployeesFilterPresenter,
    view: EmployeesFilterView,
    interactor: EmployeesFilterInteractor
) : Screen<MyTeamAndroidRouter, EmployeesFilterPresenter, EmployeesFilterView, EmployeesFilterInteractor, EmployeesFilterArguments>(presenter, view, interactor)
