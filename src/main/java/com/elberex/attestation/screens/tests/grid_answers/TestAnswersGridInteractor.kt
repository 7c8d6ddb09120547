/*
 * Builds the read-only answers grid for one attempt of a test. getData loads the test with its
 * questions and the stored statistic, then picks the best attempt's results or the last attempt's.
 * Each question is matched to its result by id and turned into an McqQuestion. Its items are an
 * optional image preview, then either one comment item for an open question or one item per
 * option, marked selected from the stored answers. The title is the test level's name, or the
 * test's own name when the level is not stored.
 */
package com.elberex.attestation.screens.tests.grid_answers

import com.elberex.attestation.data.beans.FullTest
import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.finaltest.data.common.OptionImpl
import com.elberex.finaltest.data.common.UserResults
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The answers of a test's attempt, the best one or the last one, as questions whose options are
 * selected as the user selected them.
 */
class TestAnswersGridInteractor @Inject constructor(
    private val testProvider: TestProvider,
    private val testLevelProvider: TestLevelProvider,
    private val testQuestionProvider: TestQuestionProvider,
    private val testStatisticProvider: TestStatisticProvider,
    private val stringProvider: AttestationStringResourceProvider
) : Interactor() {

    /**
     * content follows the test's question order; levelName is the title shown above the grid.
     */
    class Data(val content: List<Question<*>>, val levelName: String)

    fun getData(arguments: TestAnswersGridArguments): Data = getData(arguments.id, arguments.isShowBestResult)

    fun getData(id: Int, best: Boolean): Data {
        /**
         * A test missing from storage throws instead of giving an empty grid.
         */
        val test = testProvider.getObject(id) ?: throw IllegalStateException("No test $id")
        val fullTest = FullTest(test, testQuestionProvider.getQuestionsByTestID(id))
        val statistic = testStatisticProvider.getObject(id)
        /**
         * The best results are used only when best is set and the list is non-empty; otherwise the
         * last results are used. For example, best with an empty best list and three last results
         * shows those three. With no statistic at all the list is empty and nothing is selected.
         */
        val results: List<UserResults> =
            (if (best) statistic?.userResults?.takeIf { it.isNotEmpty() } else null)
                ?: statistic?.lastUserResults.orEmpty()
        /**
         * If two results share a question id, the later one wins.
         */
        val byId = results.associateBy { it.id }
        val content = fullTest.questions.map { question ->
            val result = byId[question.id]
            // The stored answers that carry the correct flag are taken as the options the user
            // chose, keyed by option id.
            val selected = result?.userAnswers.orEmpty().filter { it.correct }.map { it.id }.toSet()
            val items = ArrayList<Item>()
            // The question's image, when it has one, comes before the answers.
            if (question.image.hasImage()) items.add(ImagePreview(question.image))
            var correctCount = 0
            // An open question gets a single comment item with the user's and the admin's comments
            // and no options, so correctCount stays 0.
            if (question.type == FullTest.OPEN_QUESTION) {
                items.add(CommentAnswer(question.id, question.question, stringProvider.openQuestionHint, true,
                    result?.userComment, result?.adminComment, true))
            } else {
                for (option in question.options) {
                    // Options of any other type are neither shown nor counted.
                    if (option !is OptionImpl) continue
                    if (option.isCorrect) correctCount++
                    val item = if (option.imageAnswer != null) ImageAnswer(option.id, option.imageAnswer, option.isCorrect)
                    else McqAnswer(option.id, option.answer, option.isCorrect)
                    item.isSelected = option.id in selected
                    items.add(item)
                }
            }
            // The hint reads: open question text for open questions, multiple-answer text when
            // more than one option is correct, otherwise one-answer text, including when no option
            // is correct. The multiple flag follows the same more-than-one rule, and isShowAnswers
            // is set so the right answers are marked.
            McqQuestion(
                question.id,
                question.question,
                items,
                when {
                    question.type == FullTest.OPEN_QUESTION -> stringProvider.openQuestionText
                    correctCount > 1 -> stringProvider.multipleAnswersText
                    else -> stringProvider.oneAnswerText
                },
                correctCount > 1
            ).apply { isShowAnswers = true }
        }
        /**
         * A level id with no stored level falls back to the test name.
         */
        return Data(content, testLevelProvider.getObject(test.levelId)?.name ?: test.name)
    }
}
