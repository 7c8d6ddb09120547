package com.elberex.attestation.data.providers

import android.content.Context
import com.elberex.attestation.R

/**
 * The texts of the evaluations screens. Some are read both as properties and by their getters, so
 * those properties carry other JVM names.
 */
class AttestationStringResourceProvider(private val context: Context) {

    val multipleAnswersText: String
        @JvmName("multipleAnswersTextValue") get() = context.getString(R.string.tests_multiple_answers_text)

    val oneAnswerText: String
        @JvmName("oneAnswerTextValue") get() = context.getString(R.string.tests_one_answer_text)

    val openQuestionText: String
        @JvmName("openQuestionTextValue") get() = context.getString(R.string.tests_open_question_text)

    val openQuestionHint: String
        get() = context.getString(R.string.tests_open_question_hint_text)

    /** The texts of the error state of a page that could not be loaded. */
    val pageError: Text
        get() = Text(context.getString(R.string.tests_page_error_text))

    val updatePage: Text
        get() = Text(context.getString(R.string.tests_update_page_text))

    val goBack: Text
        get() = Text(context.getString(R.string.tests_go_back_text))

    /** A text of this provider. */
    class Text(val text: String?)

    fun getMultipleAnswersText(): String = multipleAnswersText

    fun getOneAnswerText(): String = oneAnswerText

    fun getOpenQuestionText(): String = openQuestionText

    fun getCommentTitle(): String = context.getString(R.string.tests_comment_title_text)

    fun getCommentHint(): String = context.getString(R.string.tests_comment_hint_text)

    fun getLockString(): String = context.getString(R.string.tests_level_locked_text)

    fun getOnCheckingString(): String = context.getString(R.string.tests_on_checking_text)

    /** E.g. "1 of 3 attempts". */
    fun getTurnsCountString(count: Int, completed: Int): String =
        context.resources.getQuantityString(R.plurals.tests_turns_count, count, count, completed)

    /** E.g. "15 of 20 points". */
    fun getPointsCountString(max: Int, current: Int): String =
        context.resources.getQuantityString(R.plurals.tests_points_count, max, max, current)

    fun getQuestionsCountString(count: Int): String =
        context.resources.getQuantityString(R.plurals.tests_details_question_count, count, count)
}
