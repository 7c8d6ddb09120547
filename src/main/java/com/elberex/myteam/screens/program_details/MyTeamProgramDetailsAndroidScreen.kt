package com.elberex.myteam.screens.program_details

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * An employee's progress in a learning program.
 */
class MyTeamProgramDetailsAndroidScreen @Inject constructor(
    presenter: MyTeamProgramDetailsPresenter,
    view: MyTeamProgramDetailsView,
    interactor: MyTeamProgramDetailsInteractor
) : Screen<MyTeamAndroidRouter, MyTeamProgramDetailsPresenter, MyTeamProgramDetailsView, MyTeamProgramDetailsInteractor, MyTeamProgramDetailsArg>(presenter, view, interactor)
