package com.elberex.attestation.screens.competencies.competencies_answers_grid

import com.elberex.screens.ScreenArguments

/** The answers grid of a competency test's last attempt; [certificate] when a certificate is shown with it. */
class CompetenciesAnswersGridArguments(val id: Int, val certificate: Boolean = false) : ScreenArguments
