package com.elberex.learningprograms.screens.interactions.video

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionArguments
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionInteractor
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** A video interaction of a video material. The player draws its own toolbar, full screen. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class ProgramMaterialInteractionVideoScreen @Inject constructor(
    presenter: ProgramMaterialInteractionVideoPresenter,
    view: ProgramMaterialInteractionVideoAndroidView,
    interactor: ProgramMaterialInteractionInteractor
) : Screen<LearningProgramsRouter, ProgramMaterialInteractionVideoPresenter, ProgramMaterialInteractionVideoAndroidView, ProgramMaterialInteractionInteractor, ProgramMaterialInteractionArguments>(presenter, view, interactor)
