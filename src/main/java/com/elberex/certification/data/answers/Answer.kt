package com.elberex.certification.data.answers

/**
 * An item the user answers. isAnswered tells whether the user gave something; isRight whether
 * what was given is right, which decides the question's result.
 */
abstract class Answer(open val id: Int) : Item {

    abstract val isAnswered: Boolean

    abstract val isCorrect: Boolean

    open val isRight: Boolean
        get() = isCorrect
}
