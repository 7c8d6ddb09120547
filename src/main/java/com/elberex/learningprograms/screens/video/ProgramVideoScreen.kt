package com.elberex.learningprograms.screens.video

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** A video material of a program, with its interactions marked on the timeline. The player draws its own toolbar, full screen. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class ProgramVideoScreen @Inject constructor(
    presenter: ProgramVideoPresenter,
    view: ProgramVideoAndroidView,
    interactor: ProgramVideoInteractor
) : Screen<LearningProgramsRouter, ProgramVideoPresenter, ProgramVideoAndroidView, ProgramVideoInteractor, ProgramVideoArguments>(presenter, view, interactor)
