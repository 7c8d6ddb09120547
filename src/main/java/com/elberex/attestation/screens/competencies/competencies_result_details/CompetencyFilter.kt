package com.elberex.attestation.screens.competencies.competencies_result_details

/** Which competencies of a result the details list shows. */
enum class CompetencyFilter {
    Best,
    Worst,
    All
}
