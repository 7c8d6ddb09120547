/*
 * Builds the deadline line for a track's details from a material status and a deadline value,
 * formatting the date through the time handler.
 */
package com.elberex.myteam.widgets

import android.content.Context
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.MyTeamResources

class TrackDetailsDeadlineStringProvider(
    private val context: Context,
    private val timeHandler: ElberexTimeHandler
) :
    DeadlineProvider.StatusStringProvider {
    override fun getText(status: StatusMaterial, deadline: Int): CharSequence {
        // SUCCESS and FAILURE append a %s placeholder for the date. ASSIGNED and WARNING use the
        // resource text unchanged as the format string, so the date shows only if that text has
        // its own placeholder. Every other status returns an empty string.
        val text = when (status) {
            StatusMaterial.SUCCESS -> context.getString(MyTeamResources.string.common_passed_in_the_deadline_text) + " %s"
            StatusMaterial.FAILURE -> context.getString(MyTeamResources.string.common_not_passed_in_the_deadline_text) + " %s"
            StatusMaterial.ASSIGNED, StatusMaterial.WARNING -> context.getString(MyTeamResources.string.common_pass_by_date_text)
            else -> return ""
        }
        return String.format(text, timeHandler.getDateWithInTimeWeekDayAndSeparator(deadline.toLong()))
    }
}
