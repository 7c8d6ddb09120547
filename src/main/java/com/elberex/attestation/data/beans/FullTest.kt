package com.elberex.attestation.data.beans

import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.db.tests.TestQuestion
import com.elberex.core.data.common.TestSettings
import com.elberex.finaltest.data.common.Option
import com.elberex.finaltest.data.common.QuestionCommon
import java.util.LinkedList

/**
 * A stored test together with its questions (from the questions table; the test's own copy when
 * that holds none).
 */
class FullTest(val test: Test, questions: List<TestQuestion>?) {

    val id: Int get() = test.id

    val name: String get() = test.name

    val timeLimit: Int get() = test.timeLimit

    val testSettings: TestSettings? get() = test.testSettings

    val questions: LinkedList<QuestionCommon> =
        if (questions.isNullOrEmpty()) test.questions
        else LinkedList(questions.map { row ->
            QuestionCommon().apply {
                id = row.id
                question = row.question
                type = row.type
                image = row.image
                options = ArrayList<Option>(row.options.orEmpty())
            }
        })

    /** Whether the test has open questions, which a reviewer checks. */
    val hasOpenQuestions: Boolean get() = questions.any { it.type == OPEN_QUESTION }

    companion object {
        const val OPEN_QUESTION = "open-question"
    }
}
