package com.elberex.myteam.services

import com.elberex.commonresources.data.StatusMaterial

/**
 * The default group titles of MyTeamConverter.splitByStatus: the status's name and the number of
 * materials in the group.
 */
class MyTeamMaterialsStatusStringProvider(
    private val stringProvider: MyTeamStringProvider,
) : MyTeamConverter.StatusStringProvider {
    override fun getStatusName(status: StatusMaterial, itemCount: Int): String =
        stringProvider.getMaterialStatusName(status, itemCount)
}
