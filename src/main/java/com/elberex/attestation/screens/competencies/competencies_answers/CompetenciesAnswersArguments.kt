package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.screens.ScreenArguments

/** One answered question of a competency test's last attempt, by its position. */
class CompetenciesAnswersArguments(val id: Int, val position: Int) : ScreenArguments
