package com.elberex.learningprograms.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LongreadPageStatistic

/**
 * Stores how much of a long read page was read (0..1, kept in percent). The stored value only
 * grows: scrolling back up does not lower it.
 */
class UpdateLongReadPageStatisticUseCase(
    private val db: LearningProgramsCompoundProvider,
) : UseCase<UpdateLongReadPageStatisticUseCase.Arguments, Int>() {

    class Arguments(val materialId: Int, val uuid: String, val progress: Float, val previous: Float)

    /** Returns the percent stored for the page. */
    override suspend fun execute(args: Arguments): Int {
        val percent = (maxOf(args.progress, args.previous).coerceIn(0f, 1f) * 100).toInt()
        if (percent > (args.previous * 100).toInt()) {
            db.updateLongreadPageStatistic(LongreadPageStatistic().also {
                it.materialId = args.materialId
                it.uuid = args.uuid
                it.percent = percent
                it.updatedAt = System.currentTimeMillis() / 1000
            })
        }
        return percent
    }
}
