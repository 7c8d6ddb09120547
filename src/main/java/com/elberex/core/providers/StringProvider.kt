/*
 * Turns string and plural resources into ready display text for screens, filling in values passed
 * by callers. Most methods are one-line lookups through the context extensions string and
 * quantityString. The web-link methods combine resource parts with the current
 * ConfigurationManager configuration, and the date method hands off to ElberexTimeHandler. Both
 * services are fetched from the application assembly when an instance is built, so BaseApp must be
 * ready before construction. Each call reads the configuration as it stands at that moment.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.quantityString
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string

class StringProvider(
	private val context: Context
) {

	/**
	 * Resolved eagerly in the constructor, unlike the lazy lookup in SupportProvider. The
	 * configuration itself is still read on each link call, so changes made after construction are
	 * seen.
	 */
	private val configurationManager = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
	private val timeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

	/**
	 * The count is passed twice: once to pick the plural form and once as the format argument. For
	 * example, 1 and 5 can select different wordings, each showing its own number.
	 */
	fun getResultsWidgetTitle(sumScores: Int): String {
		return context.quantityString(
			R_2.plurals.achievements_scores,
			sumScores,
			sumScores
		)
	}

	fun getTextCertificateReceivedDate(): String {
		return context.string(R_2.string.common_certificate_received_date_text)
	}

	fun getStartText(): String {
		return context.string(R_2.string.learn_course_start_button)
	}

	fun getAgainText(): String {
		return context.string(R_2.string.learn_course_pass_again_button)
	}

	fun getDetailsText(): String {
		return context.string(R_2.string.common_details_final_test_button)
	}

	fun getTitleLoginText(): String {
		return context.string(R_2.string.auth_screen_authorization_hint_text)
	}

	/**
	 * Two line breaks from getLineBreak are appended, so callers can place further text directly
	 * after the result.
	 */
	fun getMinimalPassText(percent: Int?): String {
		return context.string(R_2.string.common_from_d_to_pass_text, percent.toString()) + getLineBreak()
	}

	fun getAttemptsCountText(attempts: Int): String {
		return context.quantityString(
			R_2.plurals.common_d_attempts_left_text,
			attempts,
			attempts
		)
	}

	fun getExitText(): String {
		return context.string(R_2.string.common_exit_button)
	}

	fun getPointNumberText(
		points: Int
	): String {
		return context.quantityString(
			R_2.plurals.common_point_number_text,
			points,
			points
		)
	}

	/**
	 * The percent goes in as an Int format argument, unlike getMinimalPassText, which passes it as
	 * text.
	 */
	fun getPercentText(percent: Int): String {
		return context.string(R_2.string.learn_final_test_details_popup_title, percent)
	}

	fun getTestTitleText(): String {
		return context.string(R_2.string.learn_final_test_chck_knwge_alert_title)
	}

	fun getCheckYourKnowledge(): String {
		return context.string(R_2.string.learn_final_test_chck_knwge_alert_text)
	}

	fun getWebLink(): String {
		return java.lang.String.format(
			"%s://%s",
			context.string(R_2.string.config_web_scheme),
			configurationManager.configuration.branding?.domain ?: context.string(
				R_2.string.config_web_host_name
			)
		)
	}

	/**
	 * A configured scormUrl is returned unchanged. Without one, the path is built on
	 * getContentWebLink, not getWebLink, so a branding domain never affects it: the result is the
	 * content link, then ScormOnlineUrl, then player.htm.
	 */
	fun getScormWebLink(): String {
		return configurationManager.configuration.scormUrl ?: "${getContentWebLink()}/$ScormOnlineUrl/player.htm"
	}

	fun getContentWebLink(): String {
		return java.lang.String.format(
			"%s://%s",
			context.string(R_2.string.config_web_scheme),
			context.string(
				R_2.string.config_web_host_name
			)
		)
	}

	fun getLastDateText(): String {
		return context.string(R_2.string.common_last_contacted_text)
	}

	fun getEnter(): String {
		return context.string(R_2.string.auth_screen_authorization_hint_text)
	}

	fun getEnterWithHelp(): String {
		return context.string(R_2.string.auth_enter_using_colon_text)
	}

	fun getNoAttemptsText(): String {
		return context.string(R_2.string.common_no_attempts_left_text)
	}

	fun getLineBreak(): String {
		return "\n\n"
	}

	fun getDateAndHourString(startDate: Long): String{
		return timeHandler.getDateWithTimeFirst(context, startDate)
	}

	fun getTestTitle(): String {
		return context.getString(R_2.string.tests_test_tab)
	}

	fun getInterviewTitle(): String {
		return context.getString(R_2.string.tests_interview_tab)
	}

	/**
	 * The JvmName annotation gives this getter a different JVM name. Otherwise it would clash with
	 * the explicit getSizeUnitList function, which has the same JVM signature.
	 */
	val sizeUnitList: List<String> @JvmName("sizeUnitListValue") get() = getSizeUnitList()

	/**
	 * Units run from smallest to largest at indexes 0 to 3, so callers can index this list by unit
	 * step.
	 */
	fun getSizeUnitList(): List<String> {
		return listOf(
			context.string(R_2.string.common_b_unit),
			context.string(R_2.string.common_kb_unit),
			context.string(R_2.string.common_mb_unit),
			context.string(R_2.string.common_gb_unit)
		)
	}

	fun getNotPassedDeadline(): String {
		return context.string(R_2.string.common_not_passed_in_the_deadline_text)
	}

	/**
	 * Fills the template with String.format on the caller's date text. Unlike getPassByDeadline,
	 * it does not pass the argument through context.string.
	 */
	fun getUntil(date: String): String {
		return String.format(
			context.string(
				R_2.string.common_until_s_text
			), date
		)
	}

	/**
	 * Lowercases only the first character of the normal resource. The passed counterpart below
	 * uses a separate lowercase resource instead.
	 */
	fun getNotPassedDeadlineLowerCase(): String {
		return context.string(R_2.string.common_not_passed_in_the_deadline_text).replaceFirstChar { it.lowercase() }
	}

	fun getPassedDeadline(): String {
		return context.string(R_2.string.common_passed_in_the_deadline_text)
	}

	fun getPassedDeadlineLowerCase(): String {
		return context.string(R_2.string.common_passed_in_the_deadline_lowercase_text)
	}

	fun getPassByDeadline(date: String): String {
		return context.string(R_2.string.common_pass_by_date_text, date)
	}

	/**
	 * The Long is narrowed to Int only to choose the plural form; the original Long is the format
	 * argument.
	 */
	fun getCountDays(count: Long): String {
		return context.quantityString(
			R_2.plurals.common_d_days_text,
			count.toInt(),
			count
		)
	}

	fun getCountHours(count: Long): String {
		return context.quantityString(
			R_2.plurals.common_d_hours_text,
			count.toInt(),
			count
		)
	}

	fun getCountMinutes(count: Long): String {
		return context.quantityString(
			R_2.plurals.common_seconds_number_text_who,
			count.toInt(),
			count
		)
	}

	fun getCountSeconds(count: Long): String {
		return context.quantityString(
			R_2.plurals.common_seconds_number_text,
			count.toInt(),
			count
		)
	}

	fun getMinutes(time: Int): String {
		return context.quantityString(
			R_2.plurals.common_seconds_number_text_who,
			time,
			time
		)
	}

	fun getDownloading(progress: String, fullSize: String): String {
		return context.string(R_2.string.common_download_progress_text, progress, fullSize)
	}

	fun getDownloadingWithQuality(progress: String, fullSize: String, quality: String): String {
		return context.string(
			R_2.string.common_download_progress_sd_hd_text,
			progress,
			fullSize,
			quality
		)
	}

	/**
	 * The count appears once as a prefix before a space, then is passed again as the format
	 * argument of the plural resource.
	 */
	fun getSMaterials(count: Int) : String{
		return count.toString() + " " + context.quantityString(
			R_2.plurals.common_materials_plural_text,
			count,
			count
		)
	}

	fun getRequired(): String {
		return context.string(R_2.string.common_is_compulsory_text)
	}

	/**
	 * The plural form follows current alone, and both current and max are format arguments. For
	 * example, 1 of 10 picks the singular form.
	 */
	fun getPointsFromPointsText(current: Int, max: Int): String {
		return context.quantityString(
			R_2.plurals.common_point_number_fraction_text,
			current,
			current, max
		)
	}

	fun getRegistrationButtonName(): String {
		return context.string(R_2.string.auth_registration_button)
	}

	fun getRegistrationButtonDescription(): String {
		return context.string(R_2.string.auth_register_hint_text)
	}

	companion object {
		/**
		 * Path segment appended to the content link by getScormWebLink.
		 */
		const val ScormOnlineUrl = "content/scorm_player/android"
	}
}
