/*
 * Stores a user's statistics for one test through ORMLite: scores, serialized per-question
 * results, certificates written by a custom persister, the current turn and a changed flag.
 * addLastUserResults records one UserResults per question for the latest attempt.
 * getLastFinalTestCompletionScore then scores those results against the test. canImprove compares
 * userScores with the pass percentage to decide whether a further turn is worthwhile.
 */
package com.elberex.finaltest.data.common

import com.elberex.core.data.CertificateItem
import com.elberex.core.data.CertificateListPersister
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import java.util.LinkedList

open class TestStatisticCommon {
    @DatabaseField(columnName = COLUMN_ID, id = true)
    var id = 0

    @DatabaseField
    var userScores = 0

    @DatabaseField
    var lastUserScores = 0

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var userResults: LinkedList<UserResults>? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var lastUserResults: LinkedList<UserResults> = LinkedList()

    @DatabaseField
    var completed = 0

    @DatabaseField(persisterClass = CertificateListPersister::class)
    var certificateList: List<CertificateItem?>? = null

    @DatabaseField
    var currentTurn = 0

    @DatabaseField(columnName = CHANGED_COLUMN_NAME)
    var changed = false

    /**
     * Results follow the order of the questions. A question with an entry in questionsOptions
     * takes the user's selections; any other question is recorded with all options unselected. The
     * previous lastUserResults list is replaced, not merged.
     */
    fun addLastUserResults(questions: LinkedList<QuestionCommon>, questionsOptions: Map<Int, List<McqOptionItem>>) {
        val userResultsLinkedList = LinkedList<UserResults>()
        for (i in questions.indices) {
            val question = questions[i]
            if (questionsOptions.containsKey(question.id)) {
                val options = questionsOptions[question.id] ?: emptyList()
                userResultsLinkedList.add(UserResults(question.id, options))
            } else {
                userResultsLinkedList.add(UserResults(question))
            }
        }
        lastUserResults = userResultsLinkedList
    }

    /**
     * Each result adds 0 or 1, so the total counts the fully correct questions. A result whose id
     * matches no question looks up null and adds 0.
     */
    fun getLastFinalTestCompletionScore(test: TestCommon): Int {
        var totalQuestionScores = 0
        for (results in lastUserResults) {
            val question = test.getQuestion(results.id)
            totalQuestionScores += results.getQuestionCompletionScore(question)
        }
        return totalQuestionScores
    }

    /**
     * This applies only when 0 < currentTurn < turnsCount and the test has questions. userScores
     * is turned into a whole percentage of the full score and compared with percentGood. For
     * example, 10 questions at 2 points give 20; userScores 14 gives 70, so with percentGood 80
     * the result is true.
     */
    fun canImprove(test: TestCommon?): Boolean {
        if (test != null && test.questions != null && test.questions!!.size > 0
                && currentTurn < test.turnsCount && currentTurn > 0) {
            val fullScores = test.questions!!.size * test.scores
            val userResult = (1.0f * userScores / fullScores * 100f).toInt()
            val percentGoodScores = test.testSettings!!.percentGood
            return (userResult < percentGoodScores
                    && currentTurn < test.turnsCount)
        }
        return false
    }

    /**
     * Two statistics are equal when their ids match, whatever their scores or results.
     */
    override fun equals(o: Any?): Boolean {
        if (o !is TestStatisticCommon) {
            return false
        }
        return id == o.id
    }

    companion object {
        const val COLUMN_ID = "id"
        const val CHANGED_COLUMN_NAME = "changed"
    }
}
