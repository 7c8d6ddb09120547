package com.elberex.learningprograms.screens.interactions

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The sheet listing the interactions of a video material. */
class ListInteractionsScreen @Inject constructor(
    presenter: ListInteractionsPresenter,
    view: ListInteractionsAndroidView,
    interactor: ListInteractionsInteractor
) : Screen<LearningProgramsRouter, ListInteractionsPresenter, ListInteractionsAndroidView, ListInteractionsInteractor, ListInteractionsScreenArguments>(presenter, view, interactor)
