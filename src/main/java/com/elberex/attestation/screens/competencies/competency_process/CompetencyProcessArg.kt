package com.elberex.attestation.screens.competencies.competency_process

import com.elberex.screens.ScreenArguments

/** The competency test to take. */
class CompetencyProcessArg(val id: Int) : ScreenArguments
