package com.elberex.learningprograms.services

import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramTestAttempt
import com.elberex.learningprograms.data.db.tables.LongreadPageOfflineStatistic

/** The progress made on the device and not sent yet: materials, test attempts, video interactions, long read pages. */
class MaterialDatabaseModel(
    val materialsStatistic: List<LearningProgramMaterialStatistic>,
    val testsStatistic: List<LearningProgramTestAttempt>,
    val interactionsStatistic: List<InteractionOfflineStatistic>,
    val longreadPageStatistic: List<LongreadPageOfflineStatistic>
)
