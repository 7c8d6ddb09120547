package com.elberex.learningprograms.screens.assessments_and_reviews

import com.elberex.screens.ScreenArguments

/** The ratings and reviews of a program; whether it is finished and whether it takes reviews. */
class AssessmentsAndReviewsScreenArguments(
    val programId: Int,
    val isFinishedProgram: Boolean,
    val isFeedbackAvailable: Boolean
) : ScreenArguments
