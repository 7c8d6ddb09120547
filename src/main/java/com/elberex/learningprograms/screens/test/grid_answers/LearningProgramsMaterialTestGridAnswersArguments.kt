package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.screens.ScreenArguments

/** The answer grid of test material [id]; [isShowBestResult] shows the best attempt rather than the last. */
class LearningProgramsMaterialTestGridAnswersArguments(
    val id: Int,
    val programId: Int,
    val isShowBestResult: Boolean
) : ScreenArguments
