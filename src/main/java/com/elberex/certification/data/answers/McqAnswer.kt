/*
 * A selectable text option, counted as not correct unless told otherwise.
 */
package com.elberex.certification.data.answers

class McqAnswer(
    id: Int,
    val answer: String?,
    isCorrect: Boolean = false
) : ToggleAnswer(id, isCorrect)
