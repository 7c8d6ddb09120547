/*
 * Builds the results texts from the module's string and plural resources, filling each format with
 * the given name or counts.
 */
package com.elberex.results

import android.content.Context

/**
 * The texts of the results lists and KPI, from the results module's resources.
 */
class ResultsStringProvider(private val context: Context) {

    val checkingDescription: String
        get() = context.getString(R_2.string.myresults_test_checking_text)

    /**
     * points.toInt() only picks the plural form; the Long itself is the number shown.
     */
    fun getPointsText(points: Long): String =
        context.resources.getQuantityString(R_2.plurals.myresults_points_text, points.toInt(), points)

    fun getKpiNothingYetText(): String = context.getString(R_2.string.myresults_kpi_nothing_yet_text)

    /**
     * A null name becomes an empty string, so the text never shows the word null.
     */
    fun getTestTitle(name: String?): String = context.getString(R_2.string.myresults_test_title_text, name.orEmpty())

    /**
     * Fills the format with the current turn and the total, e.g. 2 and 3.
     */
    fun getTestDescription(currentTurn: Int, turnsCount: Int): String =
        context.getString(R_2.string.myresults_test_turns_text, currentTurn, turnsCount)

    fun getInterviewTitle(name: String?): String = context.getString(R_2.string.myresults_interview_title_text, name.orEmpty())

    /**
     * The count is passed twice: once to pick the plural form and once as the number in the text.
     */
    fun getInterviewDescription(questionCount: Int): String =
        context.resources.getQuantityString(R_2.plurals.myresults_questions_text, questionCount, questionCount)

    fun getLearningItemTitle(name: String?): String =
        context.getString(R_2.string.myresults_learning_item_title_text, name.orEmpty())

    fun getPassedString(count: Int): String =
        context.resources.getQuantityString(R_2.plurals.myresults_passed_text, count, count)

    fun getFailedString(count: Int): String =
        context.resources.getQuantityString(R_2.plurals.myresults_failed_text, count, count)

    fun getNotPassedString(count: Int): String =
        context.resources.getQuantityString(R_2.plurals.myresults_not_passed_text, count, count)
}
