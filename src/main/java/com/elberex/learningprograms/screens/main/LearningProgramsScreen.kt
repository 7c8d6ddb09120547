package com.elberex.learningprograms.screens.main

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The legacy learning programs home: rows by category, tags, search and filters. */
internal class LearningProgramsScreen @Inject constructor(
    presenter: LearningProgramsPresenter,
    view: LearningProgramsView,
    interactor: LearningProgramsInteractor
) : Screen<LearningProgramsRouter, LearningProgramsPresenter, LearningProgramsView, LearningProgramsInteractor, LearningProgramsScreenArguments>(presenter, view, interactor)
