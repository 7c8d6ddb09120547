package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.certification.data.Question

/** A finished competency test's name and its answered questions. */
class CompetencyAnswers(val name: String, val questions: List<Question<*>>)
