package com.elberex.results.screens.program_statistic

import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** A stored learning program of a module and whether the device is online. */
class ProgramStatisticInteractor @Inject constructor() : Interactor() {

    suspend fun getProgram(moduleId: Int, type: String, programId: Int): LearningItemModel? =
        LearningItemsRepositoryLookup()?.getItem(moduleId, LearningItemId.get(type, programId))

    fun isOnline(): Boolean = NetworkStateProviderLookup()?.isConnected() ?: false
}
