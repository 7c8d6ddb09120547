package com.elberex.learningprograms.services

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Turns the server's status words of programs and materials into [StatusMaterial]:
 * "appointed" → ASSIGNED, "in_progress" → IN_PROGRESS, "completed" → SUCCESS, "fail" → FAILURE,
 * "checking" → ON_CHECKING; no status → ASSIGNED.
 */
@Singleton
class StatusMaterialProvider @Inject constructor() {

    fun getStatusMaterial(status: String?): StatusMaterial =
        when (status) {
            "appointed" -> StatusMaterial.ASSIGNED
            "in_progress" -> StatusMaterial.IN_PROGRESS
            "completed" -> StatusMaterial.SUCCESS
            "fail" -> StatusMaterial.FAILURE
            "checking" -> StatusMaterial.ON_CHECKING
            else -> StatusMaterial.ASSIGNED
        }

    /** A material being checked by a reviewer shows ON_CHECKING whatever its status word. */
    fun getStatusMaterial(statistic: LearningProgramMaterialStatistic?): StatusMaterial =
        if (statistic?.isChecking == true) StatusMaterial.ON_CHECKING
        else getStatusMaterial(statistic?.status)
}
