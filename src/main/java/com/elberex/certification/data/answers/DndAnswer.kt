package com.elberex.certification.data.answers

/**
 * A drag-and-drop slot: question is its text, answer the chip that belongs in it, userAnswer the
 * chip the user dropped there.
 */
class DndAnswer(
    id: Int,
    val question: String?,
    val answer: String?,
    var userAnswer: String? = null,
) : Answer(id) {

    override val isAnswered: Boolean
        get() = userAnswer != null

    override val isCorrect: Boolean
        get() = userAnswer != null && userAnswer == answer
}
