/*
 * Maps a LearningProgram to the components that describe its progress: a percentage, the status,
 * points, rating membership, an unsupported-material flag and the commenting state. The helper
 * supplies both the material counts and the rating data. The status starts as NONE and changes
 * only when the helper reports at least one material, so a program with no materials keeps NONE.
 */
package com.elberex.learningprograms.services.repo

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentsCountComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.IsAllowCommentingComponent
import com.elberex.core.data.IsCommentedComponent
import com.elberex.core.data.IsMaterialUnsupportedComponent
import com.elberex.core.data.MaterialTypes
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.services.repository.Mapper
import com.elberex.learningprograms.LearningProgramHelper
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import kotlin.math.roundToInt

class LearningProgramProgressMapper : Mapper<LearningProgram, ComponentData> {

    private val learningProgramHelper = BaseApp.getApplication().assembly
            .getInstance(LearningProgramHelper::class.java)

    /**
     * status is declared outside the builder lambda, set inside it, and then added as a single
     * StatusComponent.
     */
    override fun map(from: LearningProgram): ComponentData {
        var status = StatusMaterial.NONE
        return ComponentData {
            //points
            val points = this@LearningProgramProgressMapper.learningProgramHelper.getRatingData(from)

            // progress and all materials
            val materialsCount = learningProgramHelper.getMaterialsCount(from)
            if (materialsCount.maxCount > 0) {
                status = this@LearningProgramProgressMapper.learningProgramHelper.getStatusByMaterialsCount(materialsCount)
            }
            if (materialsCount.successCount > 0) {
                // Progress is expressed as a whole-number percentage out of 100. For example, 2 of
                // 3 completed materials gives 66.67, which rounds to 67. It is skipped while
                // nothing is complete.
                this += ProgressComponent((materialsCount.successCount.toFloat() / materialsCount.maxCount * 100f).roundToInt().toFloat(), 100f)
            }

            // unsupported materials
            val unsupportedMaterials = from.sections?.map {
                // Sections with null materials contribute empty lists, and null sections give an
                // empty type list. In both cases any() is false and no unsupported flag is added.
                it.materials?.toMutableList() ?: mutableListOf<LearningProgramMaterial>()
            }?.flatten()?.map { it.type }?: mutableListOf()
            if (unsupportedMaterials.any { MaterialTypes.isNotSupported(it) }) {
                + IsMaterialUnsupportedComponent
            }

            // points
            if (points.maxPoints > 0) { this += PointsFromMaxPointsComponent(points.earnPoints, points.maxPoints) }

            // in rating
            if (points.inRating) { this += InRatingComponent }

            // status
            this += StatusComponent(status)

            // allow commenting add
            if (from.allowCommenting) {
                // The commented flag and the comment counts are reported only when commenting is
                // allowed. The counts component is added even when both counts are zero.
                this += IsAllowCommentingComponent
                // commented add
                if (from.isCommented) { this += IsCommentedComponent }
                // comments count add
                this += CommentsCountComponent(from.countComments, from.countNewComments)
            }
        }
    }

}
