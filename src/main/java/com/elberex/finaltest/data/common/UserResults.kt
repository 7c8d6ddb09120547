/*
 * Holds one question's answers as a Serializable record: the question id, the choice recorded for
 * each option, the user's comment and, when built from a DTO, the status, admin comment and
 * scores. The constructors cover the user's live selections, an untouched question, a DTO, and a
 * comment given together with options. The record decides whether the question counts as answered
 * and whether it scores.
 */
package com.elberex.finaltest.data.common

import com.elberex.core.utils.StringUtils
import com.elberex.finaltest.data.common.dto.UserResultsDTO
import java.io.Serializable
import java.util.LinkedList

class UserResults : Serializable {
    var id = 0
    var userComment: String = ""
    var status: String = ""
    var adminComment: String = ""
    var userAnswers: LinkedList<UserAnswers>
    var scores = 0

    /**
     * When several options carry a non-empty comment, the last one becomes userComment.
     */
    constructor(id: Int, questionOptions: List<McqOptionItem>) {
        this.id = id
        userAnswers = LinkedList()
        for (item in questionOptions) {
            val answers = UserAnswers()
            answers.id = item.id
            answers.correct = item.userAnswer
            if (!StringUtils.isEmpty(item.comment)) {
                userComment = item.comment ?: ""
            }
            userAnswers.add(answers)
        }
    }

    /**
     * Every option of the question is recorded as not chosen. isQuestionAnswered is then false
     * unless userComment is set afterwards.
     */
    constructor(question: QuestionCommon) {
        id = question.id
        userAnswers = LinkedList()
        for (item in question.options) {
            val answers = UserAnswers()
            answers.id = item.id
            answers.correct = false
            userAnswers.add(answers)
        }
    }

    /**
     * Each DTO answer is converted in order. A null status or admin comment becomes an empty
     * string.
     */
    constructor(dto: UserResultsDTO) {
        id = dto.id
        userComment = dto.getAnswer()
        val userAnswersList = LinkedList<UserAnswers>()
        for (userAnswersDTO in dto.userAnswers) {
            userAnswersList.add(UserAnswers(userAnswersDTO))
        }
        status = dto.status ?: ""
        adminComment = dto.comment ?: ""
        userAnswers = userAnswersList
        scores = dto.scores
    }

    /**
     * The given list itself becomes userAnswers, so later changes to that list show up in this
     * record.
     */
    constructor(id: Int, comment: String, questionOptions: LinkedList<UserAnswers>) {
        this.id = id
        userComment = comment
        userAnswers = questionOptions
    }

    constructor(id: Int, comment: String, questionOptions: List<McqOptionItem>) {
        this.id = id
        userComment = comment
        userAnswers = LinkedList()
        for (item in questionOptions) {
            val answers = UserAnswers()
            answers.id = item.id
            answers.correct = item.userAnswer
            userAnswers.add(answers)
        }
    }

    /**
     * A question counts as answered when at least one option is chosen or the comment is
     * non-empty, so an answer with only text counts.
     */
    fun isQuestionAnswered(): Boolean {
        var rightOptionsCount = 0
        for (item in userAnswers) {
            if (item.correct) {
                rightOptionsCount++
            }
        }
        return rightOptionsCount > 0 || !StringUtils.isEmpty(userComment)
    }

    // A question scores 1 only when every answer matches the correctness of its option
    fun getQuestionCompletionScore(question: QuestionCommon?): Int {
        // A null question or one with no options scores 0. Answers whose id matches no option are
        // ignored, so an empty userAnswers list scores 1 for any question that has options.
        if (question == null || question.options.size == 0) {
            return 0
        }
        for (answers in userAnswers) {
            for (option in question.options) {
                if (option.id == answers.id && option.isCorrect != answers.correct) {
                    return 0
                }
            }
        }
        return 1
    }

    companion object {
        /**
         * Each DTO is converted in order, and an empty list gives an empty list.
         */
        fun convertUserResultsList(dtoList: List<UserResultsDTO>): List<UserResults> {
            return dtoList.map { dto ->
                UserResults(dto)
            }
        }
    }
}
