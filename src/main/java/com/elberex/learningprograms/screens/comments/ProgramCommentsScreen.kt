package com.elberex.learningprograms.screens.comments

import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.screens.comments.CommentsPresenter
import com.elberex.core.screens.comments.CommentsView
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The comments of a program or a track. */
class ProgramCommentsScreen @Inject constructor(
    presenter: CommentsPresenter,
    view: CommentsView,
    interactor: ProgramCommentsInteractor
) : Screen<LearningProgramsRouter, CommentsPresenter, CommentsView, ProgramCommentsInteractor, CommentsArguments>(presenter, view, interactor)
