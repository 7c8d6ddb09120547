package com.elberex.myteam.screens.reports

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * A team report: users activity, materials passing or average test score.
 */
class ReportsScreen @Inject constructor(
    presenter: ReportsPresenter,
    view: ReportsAndroidView,
    interactor: ReportsInteractor
) : Screen<MyTeamAndroidRouter, ReportsPresenter, ReportsAndroidView, ReportsInteractor, ReportsArguments>(presenter, view, interactor)
