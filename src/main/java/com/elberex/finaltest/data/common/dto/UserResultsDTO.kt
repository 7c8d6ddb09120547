/*
 * Holds one user's answer to a question in a serializable form: the question id, one
 * UserAnswersDTO per option with a correct flag of 1 or 0, and an optional comment. The
 * constructors fill it from a ready list, from MCQ option items (with or without a comment), or
 * from a QuestionCommon. getAnswer reads the stored answer and falls back to the comment.
 */
package com.elberex.finaltest.data.common.dto

import com.elberex.finaltest.data.common.McqOptionItem
import com.elberex.finaltest.data.common.QuestionCommon
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.LinkedList

class UserResultsDTO : Serializable {
    var id = 0

    @SerializedName("user_answers")
    var userAnswers = LinkedList<UserAnswersDTO>()

    @SerializedName("user_comment")
    var userComment: String? = ""

    val scores = 0
    /**
     * Only the first constructor sets this to a value (optionComment); the other constructors set
     * null, so getAnswer falls back to userComment.
     */
    private val answer: String?

    val comment: String? = null

    val status: String? = null

    companion object {
        const val STATUS_SUCCESS = "success"
        const val STATUS_FAILED = "fail"
    }

    constructor(questionId: Int, optionComment: String?, options: LinkedList<UserAnswersDTO>) {
        this.id = questionId
        this.userComment = optionComment
        this.answer = optionComment
        this.userAnswers = options
    }
    
    constructor(questionId: Int, comment: String, options: List<McqOptionItem>) {
        this.id = questionId
        this.userComment = comment
        this.answer = null
        // Each option's userAnswer boolean becomes 1 or 0 and is appended to the userAnswers list
        // created at declaration.
        options.asSequence()
            .map { UserAnswersDTO(id = it.id, correct = if (it.userAnswer) 1 else 0) }
            .toCollection(userAnswers)
    }

    constructor(questionId: Int, options: List<McqOptionItem>) {
        this.id = questionId
        this.answer = null
        options.asSequence()
            .map { UserAnswersDTO(id = it.id, correct = if (it.userAnswer) 1 else 0) }
            .toCollection(userAnswers)
    }

    /**
     * Every option is recorded with correct = 0, giving an answer set with nothing chosen.
     */
    constructor(question: QuestionCommon) {
        this.id = question.id
        this.answer = null
        question.options
            .asSequence()
            .map { UserAnswersDTO(id = it.id, correct = 0) }
            .toCollection(userAnswers)
    }

    /**
     * Example: answer null and userComment "ok" gives "ok"; if both are null the result is "".
     */
    fun getAnswer(): String = if (answer.isNullOrEmpty())
        userComment ?: ""
    else
        answer
}
