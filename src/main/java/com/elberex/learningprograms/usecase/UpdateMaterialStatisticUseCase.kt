package com.elberex.learningprograms.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic

/**
 * Records that a material was passed on the device (100 percent, "completed"); the statistic is
 * kept until it is sent with the others.
 */
class UpdateMaterialStatisticUseCase(
    private val db: LearningProgramsCompoundProvider,
) : UseCase<UpdateMaterialStatisticUseCase.Arguments, Unit>() {

    class Arguments(val materialId: Int, val type: String, val startTime: Long)

    override suspend fun execute(args: Arguments) {
        db.addMaterialStatistic(ProgramMaterialOfflineStatistic().apply {
            id = args.materialId
            type = args.type
            startTime = args.startTime
            endTime = System.currentTimeMillis() / 1000
            updatedAt = endTime
            percent = 100
            status = "completed"
        })
    }
}
