package com.elberex.myteam.services

import com.elberex.commonresources.data.StatusMaterial

/**
 * Group titles of an employee's test answers: correct (SUCCESS), wrong (FAILURE) and unanswered
 * (any other status), each with the number of questions in it.
 */
class MyTeamAnswerStatusStringProvider(
    private val stringProvider: MyTeamStringProvider,
) : MyTeamConverter.StatusStringProvider {
    override fun getStatusName(status: StatusMaterial, itemCount: Int): String =
        stringProvider.getAnswerStatusName(status, itemCount)
}
