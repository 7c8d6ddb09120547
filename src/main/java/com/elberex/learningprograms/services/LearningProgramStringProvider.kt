/*
 * Reads the learning programs texts from string resources through the context given at
 * construction, one resource per property or function. Properties call getString on every access,
 * so nothing is cached and a text always comes from the context's resources at that moment.
 * Functions that take values pass them as format arguments in the order of their parameters, and
 * getCertificateDescription picks a plural form by its count. The provider holds the context for
 * as long as it lives.
 */
package com.elberex.learningprograms.services

import android.content.Context
import com.elberex.learning_programs.R_2

/**
 * The texts of the learning programs screens, in the language of the given context.
 */
class LearningProgramStringProvider(private val context: Context) {

    /**
     * Like every property here, this is a getter with no backing field, so each read is a fresh
     * resource lookup and reading it twice costs two lookups.
     */
    val accordanceAnswersText: String
        get() = context.getString(R_2.string.lp_accordance_answers_text)

    val allUsersWillSeeText: String
        get() = context.getString(R_2.string.lp_all_users_will_see_text)

    val certificateTitle: String
        get() = context.getString(R_2.string.lp_certificate_title)

    val checkKnowledge: String
        get() = context.getString(R_2.string.lp_check_knowledge_text)

    val commentAnswerHint: String
        get() = context.getString(R_2.string.lp_comment_answer_hint)

    val confirmText: String
        get() = context.getString(R_2.string.lp_confirm_text)

    val details: String
        get() = context.getString(R_2.string.lp_details_text)

    val documentDescription: String
        get() = context.getString(R_2.string.lp_document_description)

    val downloadAvailableMaterialsText: String
        get() = context.getString(R_2.string.lp_download_available_materials_text)

    val fileDescription: String
        get() = context.getString(R_2.string.lp_file_description)

    val fixInNearTimeText: String
        get() = context.getString(R_2.string.lp_fix_in_near_time_text)

    val htmlDescription: String
        get() = context.getString(R_2.string.lp_html_description)

    val imageDescription: String
        get() = context.getString(R_2.string.lp_image_description)

    val learningProgramsText: String
        get() = context.getString(R_2.string.lp_learning_programs_text)

    val linkDescription: String
        get() = context.getString(R_2.string.lp_link_description)

    val lockedDescription: String
        get() = context.getString(R_2.string.lp_locked_description)

    /**
     * There are two separate resources: this one for a material available in the new version, and
     * the next for the next versions.
     */
    val materialWillBeAvailableInNewVersionText: String
        get() = context.getString(R_2.string.lp_material_available_in_new_version_text)

    val materialWillBeAvailableInNextVersionsText: String
        get() = context.getString(R_2.string.lp_material_available_in_next_versions_text)

    val materialsText: String
        get() = context.getString(R_2.string.lp_materials_text)

    val multipleAnswersText: String
        get() = context.getString(R_2.string.lp_multiple_answers_text)

    val notAllMaterialAvailableInCurrentVersion: String
        get() = context.getString(R_2.string.lp_not_all_materials_available_text)

    val notEnoughMarksText: String
        get() = context.getString(R_2.string.lp_not_enough_marks_text)

    val notPassedText: String
        get() = context.getString(R_2.string.lp_not_passed_text)

    val onCheckingString: String
        get() = context.getString(R_2.string.lp_on_checking_text)

    val oneAnswerText: String
        get() = context.getString(R_2.string.lp_one_answer_text)

    val onlyAdminWillSeeText: String
        get() = context.getString(R_2.string.lp_only_admin_will_see_text)

    val openQuestionText: String
        get() = context.getString(R_2.string.lp_open_question_text)

    val passedText: String
        get() = context.getString(R_2.string.lp_passed_text)

    val pdfDescription: String
        get() = context.getString(R_2.string.lp_pdf_description)

    val presentationDescription: String
        get() = context.getString(R_2.string.lp_presentation_description)

    /**
     * The five review texts read common_ resources rather than lp_ ones; all the other texts read
     * lp_ resources.
     */
    val reviewBadText: String
        get() = context.getString(R_2.string.common_review_bad_text)

    val reviewGoodText: String
        get() = context.getString(R_2.string.common_review_good_text)

    val reviewGreatText: String
        get() = context.getString(R_2.string.common_review_great_text)

    val reviewOKText: String
        get() = context.getString(R_2.string.common_review_ok_text)

    val reviewTerribleText: String
        get() = context.getString(R_2.string.common_review_terrible_text)

    val scormDescription: String
        get() = context.getString(R_2.string.lp_scorm_description)

    val sequenceAnswersText: String
        get() = context.getString(R_2.string.lp_sequence_answers_text)

    val someMaterialsNotAvailableText: String
        get() = context.getString(R_2.string.lp_some_materials_not_available_text)

    val startAgain: String
        get() = context.getString(R_2.string.lp_start_again_text)

    val startTest: String
        get() = context.getString(R_2.string.lp_start_test_text)

    val tableDescription: String
        get() = context.getString(R_2.string.lp_table_description)

    val titleDialogTest: String
        get() = context.getString(R_2.string.lp_title_dialog_test_text)

    val updateAppText: String
        get() = context.getString(R_2.string.lp_update_app_text)

    val updateText: String
        get() = context.getString(R_2.string.lp_update_text)

    /**
     * attempt fills the first format argument and count the second, e.g. (2, 3) formats the
     * resource with 2 then 3.
     */
    fun getAttemptsString(attempt: Int, count: Int): String = context.getString(R_2.string.lp_attempts_text, attempt, count)

    fun getCanEarnPointsText(points: Int): String = context.getString(R_2.string.lp_can_earn_points_text, points)

    /**
     * count is passed twice: once to pick the plural form and once as the format argument, so 1
     * and 5 can give different wordings, each with its number.
     */
    fun getCertificateDescription(count: Int): String = context.resources.getQuantityString(R_2.plurals.common_certificates_text, count, count)

    /**
     * This is the same kind of lookup as the properties above, only exposed as a function with no
     * arguments.
     */
    fun getCompleteText(): String = context.getString(R_2.string.lp_complete_text)

    /**
     * A null title becomes an empty string before formatting, so the text never shows the word
     * null.
     */
    fun getNextPageText(title: String?): String = context.getString(R_2.string.lp_next_page_text, title.orEmpty())

    fun getNextText(): String = context.getString(R_2.string.lp_next_text)

    /** The same text as [notEnoughMarksText], for callers that ask through a function. */
    @JvmName("notEnoughMarks")
    fun getNotEnoughMarksText(): String = notEnoughMarksText

    /**
     * page comes first and count second, e.g. (2, 10) for the second of ten pages.
     */
    fun getPagesFromText(page: Int, count: Int): String = context.getString(R_2.string.lp_pages_from_text, page, count)

    /**
     * A null percent is formatted as 0, so null and 0 give the same text.
     */
    fun getPercent(percent: Int?): String = context.getString(R_2.string.lp_percent_text, percent ?: 0)

    fun getPointsFromPointsText(points: Int, maxPoints: Int): String = context.getString(R_2.string.lp_points_from_points_text, points, maxPoints)

    /**
     * Takes the same two values as getPointsFromPointsText but formats them with the resource that
     * has a divider.
     */
    fun getPointsFromPointsWithDividerText(points: Int, maxPoints: Int): String = context.getString(R_2.string.lp_points_from_points_divider_text, points, maxPoints)

    /**
     * percent is a String and goes in unchanged, so any rounding or sign must be done by the
     * caller.
     */
    fun getThreshold(percent: String): String = context.getString(R_2.string.lp_threshold_text, percent)
}
