package com.elberex.learningprograms.data.db.tables

import java.io.Serializable

/**
 * The user's answer to one question of a material test: the chosen option ids, the accordance
 * pairs (left id → right id), the fill-gap answers by blank, the open answer's text and files, the
 * question's status and the [scores] it earned.
 */
class LearningProgramTestUserResult(
    val id: Int,
    val userAnswers: List<Int>,
    val userSequence: Map<Int, Int>,
    val userAnswersInputGap: Map<String, FillGapAnswer>,
    val files: List<MaterialQuestionFile>,
    val responseText: String?,
    var status: String,
    var comment: String,
    var scores: Int
) : Serializable {

    /** The answer to one blank: the chosen variant, or the text typed in. */
    class FillGapAnswer(val id: Int?, val text: String?) : Serializable {
        /** The typed text (as the statistics sender names it). */
        val input: String?
            get() = text
    }

    /** Names the statistics sender reads: the open answer, its files, the accordance and the gap answers. */
    val answer: String?
        get() = responseText

    val userFiles: List<MaterialQuestionFile>
        get() = files

    val userAccordanceAnswers: Map<Int, Int>
        get() = userSequence

    val userGapAnswers: Map<String, FillGapAnswer>
        get() = userAnswersInputGap

    fun isQuestionAnswered(): Boolean =
        userAnswers.isNotEmpty() || userSequence.isNotEmpty() || userAnswersInputGap.isNotEmpty() ||
            !responseText.isNullOrEmpty() || files.isNotEmpty()
}
