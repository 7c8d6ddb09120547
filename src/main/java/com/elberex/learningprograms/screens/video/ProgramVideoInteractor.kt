package com.elberex.learningprograms.screens.video

import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The stored video material and the statistic of watching it (kept offline until it is sent). */
class ProgramVideoInteractor @Inject constructor() : Interactor() {

    private val compoundProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    fun getMaterial(materialId: Int): LearningProgramMaterial? =
        compoundProvider.getMaterialByIds(materialId).firstOrNull()

    /**
     * Records [durationSeconds] watched from [startTime]; a video watched to its end is completed
     * and earns the material's points, a stopped one stays in progress.
     */
    fun addVideoStatistic(material: LearningProgramMaterial, startTime: Long, durationSeconds: Long, isEnded: Boolean) {
        val previous = material.statistic
        val statistic = (previous?.let { ProgramMaterialOfflineStatistic(it) } ?: ProgramMaterialOfflineStatistic()).apply {
            id = material.id
            type = "video"
            this.startTime = startTime
            endTime = System.currentTimeMillis() / 1000L
            duration += durationSeconds
            // A video once completed stays completed when watched again.
            if (isEnded || status == "completed") {
                status = "completed"
                percent = 100
                points = material.maxPoints
            } else {
                status = "in_progress"
            }
        }
        compoundProvider.addMaterialStatistic(statistic)
    }
}
