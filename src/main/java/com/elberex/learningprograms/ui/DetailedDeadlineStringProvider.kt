/*
 * Builds a two-colour deadline line for a detailed view: a status prefix and a date in bold,
 * followed by the time and weekday in section colour. Statuses with no prefix give an empty
 * string.
 */
package com.elberex.learningprograms.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.learning_programs.R_2

class DetailedDeadlineStringProvider(
        private val context: Context,
        private val timeHandler: ElberexTimeHandler
) : DeadlineProvider.StatusStringProvider {

    /**
     * ASSIGNED and WARNING share a prefix but get different colours below: WARNING uses
     * not_started and ASSIGNED uses headline_text. Any other status maps to null and ends as "".
     */
    override fun getText(status: StatusMaterial, deadline: Int): CharSequence = when (status) {
        StatusMaterial.SUCCESS -> R_2.string.common_passed_in_the_deadline_text
        StatusMaterial.FAILURE -> R_2.string.common_not_passed_in_the_deadline_text
        StatusMaterial.ASSIGNED -> R_2.string.common_before_text
        StatusMaterial.WARNING -> R_2.string.common_before_text
        else -> null
    }?.let { textRes ->
        val prefix = context.getString(textRes)
        val timeSuffix = timeHandler.getDateWithDayAndMonth(deadline.toLong())
        val additionalTextSuffix = timeHandler.getTimeAndWeekDay(deadline.toLong())
        val spannableString = SpannableStringBuilder(
                "$prefix $timeSuffix $additionalTextSuffix"
        )
        val boldSpan = StyleSpan(Typeface.BOLD)
        // Take a prefix of 5 characters and a date of 6. The text has the prefix at 0–4, a space
        // at 5, the date at 6–11, a space at 12 and the time from 13 on. This span covers 0 up to
        // 12, exclusive, which is the prefix, the space and the date. The bold span below uses the
        // same range.
        spannableString.setSpan(
                ForegroundColorSpan(
                        when (status) {
                            StatusMaterial.SUCCESS -> ContextCompat.getColor(context, R_2.color.correct)
                            StatusMaterial.FAILURE -> ContextCompat.getColor(context, R_2.color.wrong)
                            StatusMaterial.WARNING -> ContextCompat.getColor(context, R_2.color.not_started)
                            else -> ContextCompat.getColor(context, R_2.color.headline_text)
                        }
                ), 0,
                prefix.length + timeSuffix.length + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // This span starts at prefix + date + 2, which is 13 in the example. The separating space
        // at 12 therefore gets neither colour. Because the flag is EXCLUSIVE_INCLUSIVE, text
        // appended at the end joins this span.
        spannableString.setSpan(
                ForegroundColorSpan(
                        ContextCompat.getColor(context, R_2.color.section_text)
                ),
                prefix.length + timeSuffix.length + 2,
                spannableString.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
                boldSpan,
                0,
                prefix.length + timeSuffix.length + 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableString
    } ?: ""
}
