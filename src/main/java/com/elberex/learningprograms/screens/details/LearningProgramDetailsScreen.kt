package com.elberex.learningprograms.screens.details

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/**
 * A learning program: its description, sections and materials, progress, rating and downloads.
 * It draws its own toolbar.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class LearningProgramDetailsScreen @Inject constructor(
    presenter: LearningProgramDetailsPresenter,
    view: LearningProgramDetailsView,
    interactor: LearningProgramDetailsInteractor
) : Screen<LearningProgramsRouter, LearningProgramDetailsPresenter, LearningProgramDetailsView, LearningProgramDetailsInteractor, LearningProgramDetailsArgument>(presenter, view, interactor)
