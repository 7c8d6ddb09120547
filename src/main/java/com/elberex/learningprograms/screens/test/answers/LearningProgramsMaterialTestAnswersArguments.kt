package com.elberex.learningprograms.screens.test.answers

import com.elberex.screens.ScreenArguments

/** The answers of test material [id], opened at question [position]; [isShowBestResult] as in the grid. */
class LearningProgramsMaterialTestAnswersArguments(
    val id: Int,
    val isShowBestResult: Boolean,
    val position: Int
) : ScreenArguments
