package com.elberex.attestation.data.db.competencies

import java.io.Serializable

/**
 * The user's answer to one competency question, with the question's text and recommendation.
 */
class CompetenciesUserResults(
    val id: Int,
    question: String?,
    val recommendation: String?,
    var type: String?,
    val userAnswers: List<CompetenciesStatisticUserAnswer>
) : Serializable {

    /** The question's text; none is kept as "". */
    val question: String = question.orEmpty()
}
