package com.elberex.learningprograms.screens.assessments_and_reviews

import com.elberex.learningprograms.data.api.response.FeedbackAndMeta

/** What a program allows on its reviews screen: passed or not, reviews on, the user's own review given. */
class ProgramMeta(
    private val passedProgram: Boolean,
    private val feedbackAvailable: Boolean,
    private val userCommented: Boolean
) : FeedbackAndMeta.Program {
    override fun isPassedProgram(): Boolean = passedProgram

    override fun isFeedbackAvailable(): Boolean = feedbackAvailable

    override fun isUserCommented(): Boolean = userCommented
}
