package com.elberex.learningprograms.services.repo

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.learningprograms.data.db.bean.Tag
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.services.StatusMaterialProvider
import java.util.Locale
import javax.inject.Inject

/** The status and the tags of legacy programs as the search results show them. */
class LearningProgramConverter @Inject constructor(
    private val statusMaterialProvider: StatusMaterialProvider
) {

    fun getProgramStatus(status: String?): StatusMaterial = statusMaterialProvider.getStatusMaterial(status)

    fun getProgramStatus(program: LearningProgram): StatusMaterial = getProgramStatus(program.statistic?.status)

    /**
     * The tags of [programs] whose name contains [query] (case ignored), each once by name, most
     * used first (ties by name); a tag's order is the number of programs carrying it.
     */
    fun getSortedTags(programs: List<LearningProgram>, query: String): List<Tag> {
        val text = query.lowercase(Locale.getDefault())
        return programs.flatMap { it.tags }
            .filter { it.name.lowercase(Locale.getDefault()).contains(text) }
            .groupBy { it.name }
            .map { (name, tags) -> Tag(tags.first().id, name, tags.size) }
            .sortedWith(compareByDescending<Tag> { it.order }.thenBy { it.name })
    }
}
