package com.elberex.attestation.data.db.competencies

import com.elberex.commonresources.data.api.Image
import java.io.Serializable

/**
 * One option of an answered competency question: its text or picture, whether it is right and
 * whether the user chose it.
 */
class CompetenciesStatisticUserAnswer(
    val id: Int,
    val mcqAnswer: String?,
    val imageAnswer: Image?,
    val correct: Boolean,
    selected: Boolean
) : Serializable {
    val checked: Boolean = selected
}
