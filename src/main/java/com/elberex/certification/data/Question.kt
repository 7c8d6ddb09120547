package com.elberex.certification.data

import com.elberex.certification.data.answers.Answer
import com.elberex.certification.data.answers.Item

/**
 * A question of a test or survey with the items shown on its page. It is answered when any of
 * its answers is given, and right when every answer is right.
 */
open class Question<T : Item>(
    val id: Int,
    val title: String?,
    open val description: String?,
    open val items: List<T>,
    val recommendation: String? = null,
    val comment: String? = null,
) {

    /**
     * Set for questions that show their checked answers whatever the screen's setting.
     */
    var isShowAnswers: Boolean = false

    /**
     * Set once the question is checked: its answers are locked. An open answer is checked without
     * showing answers (a person judges it), so it reads as given, not as right or wrong.
     */
    var isChecked: Boolean = false

    protected open val answers: List<Answer>
        get() = items.filterIsInstance<Answer>()

    open fun isAnswered(): Boolean = answers.any { it.isAnswered }

    val isAnswered: Boolean
        @JvmName("answeredState") get() = isAnswered()

    open fun getCorrect(): Boolean = answers.isNotEmpty() && answers.all { it.isRight }

    val isCorrect: Boolean
        get() = getCorrect()
}
