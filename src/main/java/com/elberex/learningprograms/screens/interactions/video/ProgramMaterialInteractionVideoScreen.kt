package com.elberex.learningprograms.screens.interactions.video

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionArguments
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionInteractor
import com.elberex.screens.Screen
import javax.inject.Inject

/** A video interaction of a video material. */
class ProgramMaterialInteractionVideoScreen @Inject constructor(
    presenter: ProgramMaterialInteractionVideoPresenter,
    view: ProgramMaterialInteractionVideoAndroidView,
    interactor: ProgramMaterialInteractionInteractor
) : Screen<LearningProgramsRouter, ProgramMaterialInteractionVideoPresenter, ProgramMaterialInteractionVideoAndroidView, ProgramMaterialInteractionInteractor, ProgramMaterialInteractionArguments>(presenter, view, interactor)
