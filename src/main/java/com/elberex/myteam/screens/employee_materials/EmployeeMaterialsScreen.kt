package com.elberex.myteam.screens.employee_materials

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * An employee's materials of one result type, grouped by status, with filters.
 */
class EmployeeMaterialsScreen @Inject constructor(
    presenter: EmployeeMaterialsPresenter,
    view: EmployeeMaterialsView,
    interactor: EmployeeMaterialsInteractor
) : Screen<MyTeamAndroidRouter, EmployeeMaterialsPresenter, EmployeeMaterialsView, EmployeeMaterialsInteractor, EmployeeMaterialsArg>(presenter, view, interactor)
