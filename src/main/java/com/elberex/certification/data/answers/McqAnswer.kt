package com.elberex.certification.data.answers

class McqAnswer(
    id: Int,
    val answer: String?,
    isCorrect: Boolean
) : ToggleAnswer(id, isCorrect)
