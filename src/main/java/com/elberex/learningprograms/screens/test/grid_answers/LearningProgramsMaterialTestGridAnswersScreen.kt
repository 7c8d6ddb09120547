package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/**
 * The grid of a test attempt's answers. While [isCanBack] is false (a test with files is shown),
 * the back key is taken and only the exit button leaves.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class LearningProgramsMaterialTestGridAnswersScreen @Inject constructor(
    presenter: LearningProgramsMaterialTestGridAnswersPresenter,
    view: LearningProgramsMaterialTestGridAnswersAndroidView,
    interactor: LearningProgramsMaterialTestGridAnswersInteractor
) : Screen<LearningProgramsRouter, LearningProgramsMaterialTestGridAnswersPresenter, LearningProgramsMaterialTestGridAnswersAndroidView, LearningProgramsMaterialTestGridAnswersInteractor, LearningProgramsMaterialTestGridAnswersArguments>(presenter, view, interactor) {

    var isCanBack: Boolean = true

    override fun onBackPressed(): Boolean = !isCanBack
}
