package com.elberex.learningprograms

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.services.StatusMaterialProvider
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Program figures computed from its stored materials and their statistics (used offline, when the
 * server's program statistic can be out of date): points, counts of passed materials and the
 * status they give.
 */
@Singleton
class LearningProgramHelper @Inject constructor(
    private val statusMaterialProvider: StatusMaterialProvider
) {

    class RatingData(val earnPoints: Int, val maxPoints: Int, val inRating: Boolean)

    class MaterialsCount(
        val successCount: Int,
        val maxCount: Int,
        val checkedMaterials: Int,
        val failureCount: Int,
        val startedCount: Int,
        val onCheckingCount: Int
    )

    private fun materials(program: LearningProgram): List<LearningProgramMaterial> =
        program.sections?.mapNotNull { it.materials }?.flatten().orEmpty()

    /** Points of the rated materials: earned (from their statistics) and the maximum. */
    fun getRatingData(program: LearningProgram): RatingData {
        val rated = materials(program).filter { it.isRating }
        return RatingData(
            earnPoints = rated.sumOf { it.statistic?.points ?: 0 },
            maxPoints = rated.sumOf { it.maxPoints },
            inRating = rated.isNotEmpty()
        )
    }

    fun getMaterialsCount(program: LearningProgram): MaterialsCount {
        val statuses = materials(program).map { statusMaterialProvider.getStatusMaterial(it.statistic) }
        return MaterialsCount(
            successCount = statuses.count { it == StatusMaterial.SUCCESS },
            maxCount = statuses.size,
            checkedMaterials = materials(program).count { it.statistic?.isChecked == true },
            failureCount = statuses.count { it == StatusMaterial.FAILURE },
            startedCount = statuses.count { it == StatusMaterial.IN_PROGRESS },
            onCheckingCount = statuses.count { it == StatusMaterial.ON_CHECKING }
        )
    }

    /**
     * All passed → SUCCESS; all finished with some failed → FAILURE; any under review →
     * ON_CHECKING; anything begun → IN_PROGRESS; else ASSIGNED.
     */
    fun getStatusByMaterialsCount(count: MaterialsCount): StatusMaterial =
        when {
            count.maxCount > 0 && count.successCount == count.maxCount -> StatusMaterial.SUCCESS
            count.failureCount > 0 && count.successCount + count.failureCount == count.maxCount -> StatusMaterial.FAILURE
            count.onCheckingCount > 0 -> StatusMaterial.ON_CHECKING
            count.successCount + count.failureCount + count.startedCount > 0 -> StatusMaterial.IN_PROGRESS
            else -> StatusMaterial.ASSIGNED
        }

    fun getStatus(status: String?): StatusMaterial = statusMaterialProvider.getStatusMaterial(status)

    /** The share of passed materials (0..100); without materials, the program statistic's percent. */
    fun getPercentPassing(program: LearningProgram): Int {
        val count = getMaterialsCount(program)
        return if (count.maxCount > 0) count.successCount * 100 / count.maxCount
        else program.statistic?.percent ?: 0
    }

    /** True when every material of the program is stored (one stored material per listed one). */
    fun hasOfflineMaterials(program: LearningProgram): Boolean {
        val materials = program.sections?.mapNotNull { it.materials }?.flatten()
        val materialLights = program.sections?.map { it.materialLight }?.flatten()
        return !materials.isNullOrEmpty() && materialLights != null && materialLights.size == materials.size
    }
}
