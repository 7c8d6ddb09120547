/*
 * Drives an attestation test session on top of CertificationPresenter. When the view is created,
 * it loads the test through the interactor and shuffles each question's options. It then converts
 * the questions into McqQuestion items and passes the resulting CertificationSettings to
 * setSettings before starting the session. A test without questions shows an empty state whose
 * error action routes home, and reloadTest refetches and runs the whole load again. Interrupting
 * or finishing converts the answered questions into a map keyed by question id, ends the session
 * with the turn number taken at load, and then routes onward, sending analytics events along the
 * way.
 */
package com.elberex.attestation.screens.tests.process

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.data.beans.FullTest
import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.finaltest.data.common.McqOptionItem
import com.elberex.finaltest.data.common.OptionImpl
import com.elberex.finaltest.screens.common_test.TestArguments

import javax.inject.Inject

internal class AttestationPresenter @Inject constructor(
    timeController: TimeController,
    handler: StrictModeHandler,
    private val analyticService: AttestationAnalyticService,
    manager: ConfigurationManager,
    private val settingsProvider: TestSettingsProvider,
    private val resourceProvider: AttestationStringResourceProvider
) : CertificationPresenter<AttestationAndroidRouter,
        AttestationAndroidView, AttestationInteractor, TestArguments>(
    timeController,
    handler,
    manager,
    BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)
) {

    /**
     * Null until loadTest runs; while it is null, the finish and interrupt handlers neither end
     * the session nor route anywhere.
     */
    private var test: FullTest? = null

    /**
     * Turn number returned by incrementTurnsCount during the last successful load, passed to
     * endSessionOnce so results are recorded against that attempt.
     */
    private var currentTurn: Int = 0

    init {
        // Strict mode is switched on as soon as the presenter is built, before any view exists.
        handler.isActivated = true
    }

    override fun viewCreated() {
        super.viewCreated()
        // Loading happens after the base class has finished its own view setup, since loadTest
        // immediately uses view, arguments and setSettings.
        loadTest()
    }

    private fun loadTest() {
        test = interactor.getTest(arguments.id)
        val userTestSettings = settingsProvider.settings.merge(test?.testSettings)
        view.fadeOutProgress()

        // Covers both a null test and an empty question list; in either case the turn counter is
        // not incremented and no session is started.
        if (test?.questions.isNullOrEmpty()) {
            analyticService.sendTestEmptyQuestionsOrAnswersEvent()
            view.showEmpty()
            view.showLoadAnswersError {
                router.goBackToCommonHome()
            }
            return
        }

        currentTurn = interactor.incrementTurnsCount(arguments.id)

        // Options are shuffled in place on the loaded test, so the items built below and any later
        // reload see the shuffled order.
        for (question in test?.questions!!) {
            question.options.shuffle()
        }

        val qestions = ArrayList<McqQuestion>()
        for (question in test?.questions!!) {
            val items = ArrayList<Item>()
            if (question.image.hasImage()) {
                items.add(ImagePreview(question.image))
            }
            // Stays 0 for open questions, which therefore never count as multiple-answer.
            var correctItemsCount = 0
            if (question.type == "open-question") {
                items.add(CommentAnswer(question.id, question.question, resourceProvider.openQuestionHint, true))
            } else {
                for (answer in question.options) {
                    // Options that are not OptionImpl are skipped entirely; an OptionImpl with
                    // neither image nor text adds no item but is still counted if correct.
                    if (answer is OptionImpl) {
                        if (answer.imageAnswer != null) {
                            items.add(ImageAnswer(answer.id, answer.imageAnswer, answer.isCorrect))
                        } else if (answer.answer != null) {
                            items.add(McqAnswer(answer.id, answer.answer, answer.isCorrect))
                        }
                        if (answer.isCorrect)
                            correctItemsCount++
                    }
                }
            }
            // Hint text: open questions get openQuestionText; two or more correct options, e.g. 2,
            // give multipleAnswersText and set the multiple flag; one or zero give oneAnswerText.
            val settings = McqQuestion(
                question.id,
                question.question,
                items,
                if (question.type == "open-question") resourceProvider.openQuestionText
                else if (correctItemsCount > 1) resourceProvider.multipleAnswersText
                else resourceProvider.oneAnswerText,
                correctItemsCount > 1
            )
            qestions.add(settings)
        }
        // 1 hides correct answers, 3 shows them only for failed questions
        val visibility = when (userTestSettings?.showCorrectAnswersSetting) {
            1 -> CertificationSettings.AnswerVisibility.Hidden
            3 -> CertificationSettings.AnswerVisibility.OnlyFailed
            else -> CertificationSettings.AnswerVisibility.Visible
        }

        // Question order is randomized only when randomQuestions is explicitly true; a test
        // without a limit passes 0 as the time limit.
        val settings = CertificationSettings(
            qestions,
            userTestSettings?.randomQuestions == true,
            test?.timeLimit ?: 0,
            showCorrectAnswers =  visibility
        )
        setSettings(settings)

        // The session starts only after settings are applied, and only for a test with questions.
        interactor.startSession(arguments.id)
    }

    /**
     * Progress is shown on start. Success reruns loadTest, which hides progress, rebuilds every
     * question and increments the turn again. Error hides progress and restores the empty state.
     */
    fun reloadTest() {
        view.hideEmpty()
        interactor.reloadTest(
            MainThreadEmitBuilder<Unit>()
                .onStart { view.fadeInProgress() }
                .onSuccess { _, _ ->
                    loadTest()
                }
                .onError {
                    view.fadeOutProgress()
                    view.showEmpty()
                }
                .onCompleted { }
                .build())
    }

    /**
     * The interrupt analytics event is sent before the base class handles the violation.
     */
    override fun onStrictViolated() {
        analyticService.sendTestInterruptEvent()
        super.onStrictViolated()
    }

    /**
     * Passing true to convertToMap clears selections and comment text, so an interrupted session
     * is ended without the user's answers; the router returns to the root tests list once ending
     * completes.
     */
    override fun onInterrupt(items: List<Question<*>>) {
        super.onInterrupt(items)
        analyticService.sendTestBreakClickEvent()
        test?.let {
            interactor.endSessionOnce(true, it, convertToMap(items, true), currentTurn) {
                router.goBackToRootTests()
            }
        }
    }

    /**
     * The second routing argument is true only when time is at or below zero and the test has a
     * positive limit, e.g. limit 600 with time 0 gives true; with no limit it is always false.
     */
    override fun onFinishClick(items: List<Question<*>>) {
        super.onFinishClick(items)
        analyticService.sendTestCompleteClickEvent()
        test?.let {
            interactor.endSessionOnce(true, it, convertToMap(items, false), currentTurn) {
                router.startTestResultScreen(
                    arguments.id,
                    time <= 0 && (test?.timeLimit ?: 0) > 0)
            }
        }
    }

    /**
     * Maps each question id to its answer options: text answers keep their text, image answers
     * their image, and comment answers the trimmed user input. Other items such as ImagePreview
     * are dropped. With resetStatistic, selected flags become false and comment text null. If ids
     * repeat, associate keeps the last question.
     */
    private fun convertToMap(items: List<Question<*>>, resetStatistic: Boolean): Map<Int, List<McqOptionItem>> {
        val result = items.associate {
            it.id to it.items.mapNotNull { option ->
                when (option) {
                    is McqAnswer -> McqOptionItem(null, option.answer, option.isCorrect, option.id, option.isSelected && !resetStatistic)
                    is ImageAnswer -> McqOptionItem(option.imagePreview.image, null, option.isCorrect, option.id, option.isSelected && !resetStatistic)
                    is CommentAnswer -> McqOptionItem(option.id, if (resetStatistic) null else option.userAnswerTrimmed)
                    else -> null
                }
            }
        }
        return result
    }
}
