package com.elberex.learningprograms.screens.description

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The sheet about a program: its description, tags, points, offline state and reviews. */
class DescriptionDetailsScreen @Inject constructor(
    presenter: DescriptionDetailsPresenter,
    view: DescriptionDetailsView,
    interactor: Interactor
) : Screen<LearningProgramsRouter, DescriptionDetailsPresenter, DescriptionDetailsView, Interactor, DescriptionDetailsArguments>(presenter, view, interactor)
