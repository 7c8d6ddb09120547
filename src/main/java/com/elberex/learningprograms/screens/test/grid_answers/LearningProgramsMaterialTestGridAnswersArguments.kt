package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.screens.ScreenArguments

/**
 * The answer grid of test material [id] of program [programId]; [isShowBestResult] shows the best attempt rather
 * than the last. [disableResume]: a retry starts the test anew; [isShowAnswers]: the answers (and the files sent
 * with them) are shown.
 */
class LearningProgramsMaterialTestGridAnswersArguments(
    val id: Int,
    val programId: Int,
    val isShowBestResult: Boolean,
    val disableResume: Boolean? = null,
    val isShowAnswers: Boolean = true
) : ScreenArguments {

    /** The result shown: the material's statistic, kept under the material's id. */
    val resultId: Int
        get() = id

    fun show(): Boolean = isShowAnswers
}
