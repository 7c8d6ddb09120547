package com.elberex.learningprograms.screens.assessments_and_reviews

/** What a program allows on its reviews screen: passed or not, reviews on, the user's own review given. */
class ProgramMeta(
    private val passedProgram: Boolean,
    private val feedbackAvailable: Boolean,
    private val userCommented: Boolean
) {
    fun isPassedProgram(): Boolean = passedProgram

    fun isFeedbackAvailable(): Boolean = feedbackAvailable

    fun isUserCommented(): Boolean = userCommented
}
