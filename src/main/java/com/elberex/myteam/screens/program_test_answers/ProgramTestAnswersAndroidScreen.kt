package com.elberex.myteam.screens.program_test_answers

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * An employee's answers to a test of a learning program.
 */
class ProgramTestAnswersAndroidScreen @Inject constructor(
    presenter: ProgramTestAnswersPresenter,
    view: ProgramTestAnswersView,
    interactor: ProgramTestAnswersInteractor
) : Screen<MyTeamAndroidRouter, ProgramTestAnswersPresenter, ProgramTestAnswersView, ProgramTestAnswersInteractor, ProgramTestAnswersArg>(presenter, view, interactor)
