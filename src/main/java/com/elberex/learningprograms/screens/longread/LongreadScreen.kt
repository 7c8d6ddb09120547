package com.elberex.learningprograms.screens.longread

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A long read material, page by page (the stored pages). */
class LongreadScreen @Inject constructor(
    presenter: LongreadPresenter,
    view: LongreadView,
    interactor: LongreadInteractor
) : Screen<LearningProgramsRouter, LongreadPresenter, LongreadView, LongreadInteractor, LongreadArguments>(presenter, view, interactor)
