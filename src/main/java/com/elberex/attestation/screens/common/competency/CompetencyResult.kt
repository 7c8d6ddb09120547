package com.elberex.attestation.screens.common.competency

import com.elberex.attestation.data.db.competencies.CompetenciesTestSettings

/**
 * The result of a competency test as its result screen shows it: the attempts made, the percent
 * reached, who passed it and when, and the competencies sorted into best, worst and all.
 */
class CompetencyResult(
    val id: Int,
    val title: String,
    val attempts: Int,
    val settings: CompetenciesTestSettings?,
    val hasResults: Boolean,
    val percent: Int,
    val userId: Int,
    val time: String,
    var isFavorite: Boolean,
    val best: List<CompetencyResultItem>,
    val worst: List<CompetencyResultItem>,
    val all: List<CompetencyResultItem>
)
