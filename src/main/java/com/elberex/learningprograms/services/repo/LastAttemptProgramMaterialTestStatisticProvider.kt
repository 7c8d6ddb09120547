package com.elberex.learningprograms.services.repo

import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import javax.inject.Inject
import javax.inject.Singleton

/** The statistic of the last finished attempt of each material test, kept while the app runs (the answer grid shows it). */
@Singleton
class LastAttemptProgramMaterialTestStatisticProvider @Inject constructor() {

    private val lastAttempts = mutableMapOf<Int, LearningProgramMaterialStatistic>()

    fun setCacheLastAttempt(statistic: LearningProgramMaterialStatistic) {
        lastAttempts[statistic.id] = statistic
    }

    fun getCacheLastAttempt(materialId: Int): LearningProgramMaterialStatistic? = lastAttempts[materialId]
}
