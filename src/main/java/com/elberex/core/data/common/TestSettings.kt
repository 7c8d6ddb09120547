package com.elberex.core.data.common

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * How a test is run and how its result is shown. A test's own settings override the module's
 * through [merge]; a value a test leaves out (null) keeps the module's.
 */
class TestSettings(
    @SerializedName("show_result_text")
    val showResultText: Boolean? = null,
    /** Text shown when the test is passed. */
    @SerializedName("text_passed")
    val testPassed: String? = null,
    /** Text shown for a result of 100%. */
    @SerializedName("text_passed_full")
    val testPassedFull: String? = null,
    /** Text shown when the test is failed. */
    @SerializedName("text_failed")
    val testFailed: String? = null,
    /** How the result is shown: 1 as a percent. */
    @SerializedName("result_value")
    val resultValue: Int? = null,
    @SerializedName("allow_see_details")
    val allowSeeDetails: Boolean? = null,
    /** When correct answers are shown to the user. */
    @SerializedName("show_correct_answers")
    val showCorrectAnswersSetting: Int? = null,
    @SerializedName("show_recommendations")
    val recommendations: Boolean? = null,
    @SerializedName("enable_refresh")
    val enableRefresh: Boolean? = null,
    @SerializedName("refresh_attempts")
    val refreshAttempts: Int? = null,
    /** The percent of correct answers that passes the test. */
    @SerializedName("percent_good")
    val percentGoodValue: Int? = null,
    @SerializedName("random_questions")
    val randomQuestions: Boolean? = null,
    /** Further per-key settings of tests. */
    @SerializedName("tests")
    val tests: Map<String, Any?>? = null
) : Serializable {

    val isShowResultText: Boolean get() = showResultText ?: false

    val isAllowSeeDetails: Boolean get() = allowSeeDetails ?: false

    val showRecommendations: Boolean get() = recommendations ?: false

    val percentGood: Int get() = percentGoodValue ?: 0

    /**
     * These settings with every value that [with] sets replacing this one's; the per-key test
     * settings of both are joined, [with]'s winning.
     */
    fun merge(with: TestSettings?): TestSettings {
        with ?: return this
        return TestSettings(
            with.showResultText ?: showResultText,
            with.testPassed ?: testPassed,
            with.testPassedFull ?: testPassedFull,
            with.testFailed ?: testFailed,
            with.resultValue ?: resultValue,
            with.allowSeeDetails ?: allowSeeDetails,
            with.showCorrectAnswersSetting ?: showCorrectAnswersSetting,
            with.recommendations ?: recommendations,
            with.enableRefresh ?: enableRefresh,
            with.refreshAttempts ?: refreshAttempts,
            with.percentGoodValue ?: percentGoodValue,
            with.randomQuestions ?: randomQuestions,
            when {
                tests == null -> with.tests
                with.tests == null -> tests
                else -> HashMap(tests).apply { putAll(with.tests) }
            }
        )
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
