package com.elberex.learningprograms.screens.test.answers

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.test.grid_answers.LearningProgramsMaterialTestGridAnswersInteractor
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** The answers of a test material's attempt, one question at a time. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class LearningProgramsMaterialTestAnswersScreen @Inject constructor(
    presenter: LearningProgramsMaterialTestAnswersPresenter,
    view: LearningProgramsMaterialTestAnswersView,
    interactor: LearningProgramsMaterialTestGridAnswersInteractor
) : Screen<LearningProgramsRouter, LearningProgramsMaterialTestAnswersPresenter, LearningProgramsMaterialTestAnswersView, LearningProgramsMaterialTestGridAnswersInteractor, LearningProgramsMaterialTestAnswersArguments>(presenter, view, interactor)
