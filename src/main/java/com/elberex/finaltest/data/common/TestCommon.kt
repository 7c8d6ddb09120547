package com.elberex.finaltest.data.common

import com.elberex.core.data.common.TestSettings
import java.util.LinkedList

/**
 * A test with its questions, as stored and shown by the test screens.
 */
interface TestCommon {
    val id: Int
    val turnsCount: Int
    val timeLimit: Int
    val scores: Int
    val questions: LinkedList<QuestionCommon>
    val testSettings: TestSettings?

    fun isAllTestQuestionAnswered(questionsOptions: Map<Int, List<McqOptionItem>>): Boolean

    fun getQuestion(questionId: Int): QuestionCommon?

    fun hasImages(): Boolean
}
