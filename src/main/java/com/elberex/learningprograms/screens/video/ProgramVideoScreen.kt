package com.elberex.learningprograms.screens.video

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A video material of a program, with its interactions marked on the timeline. */
class ProgramVideoScreen @Inject constructor(
    presenter: ProgramVideoPresenter,
    view: ProgramVideoAndroidView,
    interactor: ProgramVideoInteractor
) : Screen<LearningProgramsRouter, ProgramVideoPresenter, ProgramVideoAndroidView, ProgramVideoInteractor, ProgramVideoArguments>(presenter, view, interactor)
