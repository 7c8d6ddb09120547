package com.elberex.learningprograms.ui

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.time.ElberexTimeHandler

/**
 * The deadline badge text of a learning item card: the time left when the deadline is near, else
 * its day and month (the badge's colour tells the status).
 */
class CardDeadlineStringProvider(
    private val timeHandler: ElberexTimeHandler
) : DeadlineProvider.StatusStringProvider {

    override fun getText(status: StatusMaterial, deadline: Int): CharSequence = when (status) {
        StatusMaterial.WARNING -> timeHandler.getRelativeRemaningTime(deadline)
        else -> timeHandler.getDayAndMonth(deadline.toLong())
    }
}
