package com.elberex.learningprograms.screens.test.process

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** A test material of a program being taken. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class ProgramMaterialTestScreen @Inject constructor(
    presenter: ProgramMaterialTestPresenter,
    view: ProgramMaterialTestView,
    interactor: ProgramMaterialTestInteractor
) : Screen<LearningProgramsRouter, ProgramMaterialTestPresenter, ProgramMaterialTestView, ProgramMaterialTestInteractor, ProgramMaterialTestArguments>(presenter, view, interactor) {

    /** The device's Back asks first once an answer is given, as the bar's back does. */
    override fun onBackPressed(): Boolean = !presenter.canGoBack()
}
