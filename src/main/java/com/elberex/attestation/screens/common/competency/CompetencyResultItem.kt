package com.elberex.attestation.screens.common.competency

/**
 * One competency of a result: its name and the share of its questions answered right (0-100).
 */
class CompetencyResultItem(val title: String, val progress: Int)
