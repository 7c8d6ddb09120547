/*
 * Gives a short deadline label for list nodes. Passed and failed statuses get fixed lowercase
 * text. Open statuses show relative remaining time or an "until" date. Any other status gives "".
 */
package com.elberex.learningprograms.ui

import android.content.Context
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.learning_programs.R_2

class NodeDeadlineStringProvider(
        private val context: Context,
        private val timeHandler: ElberexTimeHandler
) : DeadlineProvider.StatusStringProvider {

    override fun getText(status: StatusMaterial, deadline: Int): CharSequence {
        val dl = deadline.toLong()
        // The deadline is in seconds, so it is scaled to milliseconds before the current time is
        // subtracted. A past deadline gives a negative value.
        val deadlineMillis = dl * 1000 - System.currentTimeMillis()

        return when (status) {
            StatusMaterial.FAILURE -> context.getString(R_2.string.common_not_passed_in_the_deadline_lowercase_text)
            StatusMaterial.SUCCESS -> context.getString(R_2.string.common_passed_in_the_deadline_lowercase_text)
            StatusMaterial.ASSIGNED,
            StatusMaterial.WARNING -> {
                // less than a week left: relative time, otherwise the date
                if (deadlineMillis < 604800000) {
                    timeHandler.getRelativeRemaningTime(deadline)
                } else {
                    context.getString(R_2.string.common_until_s_text, timeHandler.getDayAndMonth(dl))
                }
            }
            else -> ""
        }
    }
}
