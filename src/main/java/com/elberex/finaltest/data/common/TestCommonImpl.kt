/*
 * Holds a test definition stored in an ORMLite table. Each annotated backing field maps one
 * column, and a read-only override exposes it through TestCommon. The questions and the test
 * settings are each stored as one serialized object column. The class also checks whether every
 * question has a selection, finds questions by id and detects images in questions or options.
 */
package com.elberex.finaltest.data.common

import com.elberex.core.data.common.TestSettings
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import java.util.LinkedList

open class TestCommonImpl : TestCommon {

    @DatabaseField(columnName = COLUMN_ID, id = true)
    var idTest = 0
    override val id: Int
        get() = idTest

    @DatabaseField(columnName = "turnsCount")
    var turnsCountTest = 0
    override val turnsCount: Int
        get() = turnsCountTest

    @DatabaseField(columnName = "timeLimit")
    protected var timeLimitTest = 0
    override val timeLimit: Int
        get() = timeLimitTest

    @DatabaseField(columnName = "scores")
    protected var scoresTest = 0
    override val scores: Int
        get() = scoresTest

    @DatabaseField(columnName = "questions", dataType = DataType.SERIALIZABLE)
    protected var questionsTest: LinkedList<QuestionCommon> = LinkedList()
    override val questions: LinkedList<QuestionCommon>
        get() = questionsTest

    @DatabaseField(columnName = "testSettings", dataType = DataType.SERIALIZABLE)
    protected var testSettingsCommon: TestSettings? = null
    override val testSettings: TestSettings?
        get() = testSettingsCommon

    /**
     * This is the maximum score, with every question worth the same number of points. For example,
     * scores 2 and 10 questions give 20.
     */
    val fullScores: Int
        get() = scoresTest * questions.size

    companion object Columns {
        const val COLUMN_ID = "id"
    }

    /**
     * questionsOptions maps a question id to its option list. When it has fewer entries than there
     * are questions, the result is false at once. For example, 10 questions with 9 entries returns
     * false before any option is examined.
     */
    override fun isAllTestQuestionAnswered(questionsOptions: Map<Int, List<McqOptionItem>>): Boolean {
        if (questions.size > questionsOptions.size) {
            return false
        }
        // Every question needs at least one option selected by the user
        for ((_, value) in questionsOptions) {
            var rightOptionsCount = 0
            for (item in value) {
                if (item.userAnswer) {
                    rightOptionsCount++
                }
            }
            if (rightOptionsCount == 0) {
                return false
            }
        }
        return true
    }

    /**
     * This is a linear search that returns the first question whose id matches. It returns null
     * when nothing matches or the list is empty.
     */
    override fun getQuestion(questionId: Int): QuestionCommon? {
        for (q in questions) {
            if (q.id == questionId) {
                return q
            }
        }
        return null
    }

    /**
     * Returns true as soon as a question image reports hasImage() or any option has a non-null
     * imageAnswer. An empty question list gives false.
     */
    override fun hasImages(): Boolean {
        for (q in questions) {
            if (q.image != null && q.image?.hasImage()!!) {
                return true
            }
            for (o in q.options) {
                if (o.imageAnswer != null) {
                    return true
                }
            }
        }
        return false
    }

}
