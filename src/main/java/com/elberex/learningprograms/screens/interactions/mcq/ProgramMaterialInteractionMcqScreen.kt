package com.elberex.learningprograms.screens.interactions.mcq

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionArguments
import com.elberex.learningprograms.screens.interactions.ProgramMaterialInteractionInteractor
import com.elberex.screens.Screen
import javax.inject.Inject

/** A question interaction of a video material. */
class ProgramMaterialInteractionMcqScreen @Inject constructor(
    presenter: ProgramMaterialInteractionMcqPresenter,
    view: ProgramMaterialInteractionMcqAndroidView,
    interactor: ProgramMaterialInteractionInteractor
) : Screen<LearningProgramsRouter, ProgramMaterialInteractionMcqPresenter, ProgramMaterialInteractionMcqAndroidView, ProgramMaterialInteractionInteractor, ProgramMaterialInteractionArguments>(presenter, view, interactor)
