package com.elberex.myteam.screens.employees_filter

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The employee filter on a tablet (the view lays itself out by the tablet flag).
 */
internal class EmployeesFilterTabletScreen @Inject constructor(
    presenter: EmployeesFilterPresenter,
    view: EmployeesFilterView,
    interactor: EmployeesFilterInteractor
) : Screen<MyTeamAndroidRouter, EmployeesFilterPresenter, EmployeesFilterView, EmployeesFilterInteractor, EmployeesFilterArguments>(presenter, view, interactor)
