package com.elberex.learningprograms.screens.test.process

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A test material of a program being taken. */
class ProgramMaterialTestScreen @Inject constructor(
    presenter: ProgramMaterialTestPresenter,
    view: ProgramMaterialTestView,
    interactor: ProgramMaterialTestInteractor
) : Screen<LearningProgramsRouter, ProgramMaterialTestPresenter, ProgramMaterialTestView, ProgramMaterialTestInteractor, ProgramMaterialTestArguments>(presenter, view, interactor)
