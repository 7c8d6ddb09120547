/*
 * Builds the deadline captions shown in program details by implementing the four
 * DeadlineDictionary cases. Each method takes millisecond timestamps and divides deadlineTime by
 * 1000, because the time handler and the remaining-time provider take seconds. None of the methods
 * reads deadlineNoticeTime or endTime. The providers are fetched from the application assembly
 * when the object is built, so the application must be set up before construction. The not-passed
 * text is tinted with the wrong color and the notice text with the warning color; the two other
 * texts carry no span.
 */
package com.elberex.myteam.services

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.elberex.core.string
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.ColorProvider
import com.elberex.core.providers.DeadlineDictionary
import com.elberex.core.providers.RemainingTimeProviderImpl
import com.elberex.core.providers.StringProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.R

class MyTeamProgramDetailsDictionary : DeadlineDictionary {
    private val stringProvider = BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)
    private val timeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    private val colorProvider = BaseApp.getApplication().assembly.getInstance(ColorProvider::class.java)
    private val listRemainingTimeProvider =
        BaseApp.getApplication().assembly.getInstance(RemainingTimeProviderImpl::class.java)

    override fun getPassedDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString {
        // Milliseconds become seconds, so 1700000000000 becomes 1700000000 before formatting.
        val deadlineDate: String = timeHandler.getDateWithInTimeWeekDayAndSeparator(deadlineTime / 1000)
        return SpannableString(
            stringProvider.getPassedDeadline() +
                " " + deadlineDate
        )
    }

    override fun getPassByDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString {
        // Unlike getPassedDeadline, which appends the date after the label, this passes the
        // formatted date into the provider, which returns the whole sentence.
        return SpannableString(
            stringProvider.getPassByDeadline(timeHandler.getDateWithInTimeWeekDayAndSeparator(deadlineTime / 1000))
        )
    }

    override fun getNotPassedDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString {
        val text =
            (stringProvider.getNotPassedDeadline() + " " + timeHandler.getDateWithInTimeWeekDayAndSeparator(deadlineTime / 1000))
        val spannableString = SpannableString(text)
        // The span runs from 0 to text.length, so the whole caption is colored;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    BaseApp.getApplication(),
                    colorProvider.getWrongColor()
                )
            ),
            0, text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    override fun getPassNoticeByDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString {
        val text = when {
            // deadline within one week (in milliseconds)
            deadlineTime - System.currentTimeMillis() <= 604800000L -> {
                // The predicate comes from the app's string resources, not from stringProvider as
                // in the other branch.
                val deadlinePredicate =
                    BaseApp.getApplication().string(R.string.common_deadline_warning_date_text)
                "$deadlinePredicate ${listRemainingTimeProvider.getTime(deadlineTime / 1000)}"
            }
            else -> stringProvider.getPassByDeadline(timeHandler.getDateWithInTimeWeekDayAndSeparator(deadlineTime / 1000))
        }
        val spannableString = SpannableString(text)
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    BaseApp.getApplication(),
                    colorProvider.getWarningColor()
                )
            ),
            0, text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }
}
