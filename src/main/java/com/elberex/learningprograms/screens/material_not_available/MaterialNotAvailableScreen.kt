package com.elberex.learningprograms.screens.material_not_available

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The sheet telling that a material can't be opened or downloaded in this app version. */
class MaterialNotAvailableScreen @Inject constructor(
    presenter: MaterialNotAvailablePresenter,
    view: MaterialNotAvailableView,
    interactor: Interactor
) : Screen<LearningProgramsRouter, MaterialNotAvailablePresenter, MaterialNotAvailableView, Interactor, MaterialNotAvailableArguments>(presenter, view, interactor)
