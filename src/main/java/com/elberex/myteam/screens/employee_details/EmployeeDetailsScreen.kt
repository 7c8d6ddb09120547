package com.elberex.myteam.screens.employee_details

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * An employee's profile as his manager sees it: progress widgets, badges, rating, KPI.
 */
class EmployeeDetailsScreen @Inject constructor(
    presenter: EmployeeDetailsPresenter,
    view: EmployeeDetailsView,
    interactor: MyTeamMainInteractor
) : Screen<MyTeamAndroidRouter, EmployeeDetailsPresenter, EmployeeDetailsView, MyTeamMainInteractor, EmployeeDetailsArgument>(presenter, view, interactor)
