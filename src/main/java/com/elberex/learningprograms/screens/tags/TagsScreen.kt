package com.elberex.learningprograms.screens.tags

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.screens.main.LearningProgramsInteractor
import com.elberex.screens.Screen
import javax.inject.Inject

/** All tags of the programs, to pick one as a filter. */
class TagsScreen @Inject constructor(
    presenter: TagsPresenter,
    view: TagsView,
    interactor: LearningProgramsInteractor
) : Screen<LearningProgramsRouter, TagsPresenter, TagsView, LearningProgramsInteractor, TagsArgument>(presenter, view, interactor)
