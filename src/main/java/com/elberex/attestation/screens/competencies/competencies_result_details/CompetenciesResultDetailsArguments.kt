package com.elberex.attestation.screens.competencies.competencies_result_details

import com.elberex.screens.ScreenArguments

/** The competencies of a competency test's result, narrowed by [filter]. */
class CompetenciesResultDetailsArguments(val id: Int, val filter: CompetencyFilter) : ScreenArguments
