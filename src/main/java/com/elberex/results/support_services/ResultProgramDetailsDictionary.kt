/*
 * Builds the deadline status texts for a result program. Passed and pass-by deadlines get plain
 * strings, while missed deadlines and upcoming-deadline notices get text coloured over its full
 * length. Wording comes from StringProvider or a string resource. Colours come from ColorProvider
 * and are resolved against the application context. Dates are formatted by the time handler and
 * the remaining-time provider, all fetched from the assembly when the object is constructed.
 */
package com.elberex.results.support_services

import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.elberex.core.app.BaseApp
import com.elberex.core.providers.ColorProvider
import com.elberex.core.providers.DeadlineDictionary
import com.elberex.core.providers.RemainingTimeProviderImpl
import com.elberex.core.providers.StringProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string
import com.elberex.results.R_2

internal class ResultProgramDetailsDictionary : DeadlineDictionary {

    private val stringProvider = BaseApp.getApplication().assembly.getInstance<StringProvider>()
    private val timeHandler = BaseApp.getApplication().assembly.getInstance<ElberexTimeHandler>()
    private val colorProvider: ColorProvider = BaseApp.getApplication().assembly.getInstance()
    private val listRemainingTimeProvider: RemainingTimeProviderImpl = BaseApp.getApplication().assembly.getInstance()

    /**
     * All three times are ignored, so the text is always the same fixed string.
     */
    override fun getPassedDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString {
        return SpannableString(stringProvider.getPassedDeadline())
    }

    override fun getPassByDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString {
        // deadlineTime is divided by 1000 with integer division before formatting the day and
        // month; for example, 1700000000123 becomes 1700000000.
        return SpannableString(stringProvider.getPassByDeadline(timeHandler.getDayAndMonth((deadlineTime / 1000))))
    }

    override fun getNotPassedDeadline(deadlineTime: Long, deadlineNoticeTime: Long, endTime: Long): SpannableString {
        val text = stringProvider.getNotPassedDeadline()
        return SpannableString(text).also {
            // Colours the whole text, from 0 to its length, with the wrong colour; the exclusive
            // flags keep text inserted at either edge uncoloured.
            it.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        BaseApp.getApplication(),
                        colorProvider.getWrongColor()
                    )
                ),
                0,
                text.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun getPassNoticeByDeadline(
        deadlineTime: Long,
        deadlineNoticeTime: Long,
        endTime: Long
    ): SpannableString {
        val baseString = BaseApp.getApplication().string(R_2.string.common_deadline_warning_date_text)
        // The remaining time, again taken from deadlineTime divided by 1000, follows the warning
        // text after a single space.
        val text = "$baseString ${listRemainingTimeProvider.getTime((deadlineTime / 1000))}"
        return SpannableString(text).also {
            // The whole string, label and time together, takes the warning colour.
            it.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        BaseApp.getApplication(),
                        colorProvider.getWarningColor()
                    )
                ),
                0,
                text.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
}
