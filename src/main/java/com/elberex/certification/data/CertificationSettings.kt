package com.elberex.certification.data

/**
 * How a question session runs: its questions, whether they are shuffled, the time limit (0 for
 * none), whether the answers are shown checked from the start (a review), which answers are shown
 * after checking, whether the result is shown at the end, whether recommendations are shown and
 * whether questions may be skipped.
 */
class CertificationSettings(
    val questions: List<Question<*>>,
    val isRandomQuestions: Boolean = false,
    val timeLimitSeconds: Int = 0,
    val isShowAnswers: Boolean = false,
    val showCorrectAnswers: AnswerVisibility = AnswerVisibility.Visible,
    val isFinalVisibility: Boolean = true,
    val showRecommendations: Boolean = true,
    val canSkipQuestions: Boolean = true,
) {
    enum class AnswerVisibility {
        Visible,
        Hidden,
        OnlyFailed
    }
}
