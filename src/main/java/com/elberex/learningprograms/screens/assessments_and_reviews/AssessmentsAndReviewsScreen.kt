package com.elberex.learningprograms.screens.assessments_and_reviews

import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** The ratings and reviews of a program. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class AssessmentsAndReviewsScreen @Inject constructor(
    presenter: AssessmentsAndReviewsPresenter,
    view: AssessmentsAndReviewsView,
    interactor: AssessmentsAndReviewsInteractor
) : Screen<LearningProgramsRouter, AssessmentsAndReviewsPresenter, AssessmentsAndReviewsView, AssessmentsAndReviewsInteractor, AssessmentsAndReviewsScreenArguments>(presenter, view, interactor)
