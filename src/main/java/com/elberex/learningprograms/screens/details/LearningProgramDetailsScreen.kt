package com.elberex.learningprograms.screens.details

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * A learning program: its description, sections and materials, progress, rating and downloads.
 */
class LearningProgramDetailsScreen @Inject constructor(
    presenter: LearningProgramDetailsPresenter,
    view: LearningProgramDetailsView,
    interactor: LearningProgramDetailsInteractor
) : Screen<LearningProgramsRouter, LearningProgramDetailsPresenter, LearningProgramDetailsView, LearningProgramDetailsInteractor, LearningProgramDetailsArgument>(presenter, view, interactor)
