/*
 * Drives the screen where a user takes a competency test. On view creation it loads the test's
 * questions off the main thread and turns each question DTO into an McqQuestion with text or image
 * answers. It passes them, with a time limit and an answer-visibility mode, to the
 * CertificationPresenter base. Finishing or interrupting builds a statistic record from the user's
 * selections in convertToMap, hands it to interactor.endSession, then routes to the results screen
 * or home. startTime and currentTurn are set by a successful load and read later in convertToMap.
 * Analytics events go out on opening, completion, interruption, break and timeout.
 */
package com.elberex.attestation.screens.competencies.competency_process

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.data.db.competencies.CompetenciesStatisticUserAnswer
import com.elberex.attestation.data.db.competencies.CompetenciesTest
import com.elberex.attestation.data.db.competencies.CompetenciesTestStatistic
import com.elberex.attestation.data.db.competencies.CompetenciesUserResults
import com.elberex.attestation.data.dto.competencies.CompetenciesQuestionsDto
import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesSettingsProvider
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.toBoolean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * Презентер
 * экрана прохождения теста компетенций
 */
class CompetencyProcessPresenter @Inject constructor(
    private val stringProvider: AttestationStringResourceProvider,
    private val settingsProvider: CompetenciesSettingsProvider,
    private val timeHandler: TimeHandler,
    strictModeHandler: StrictModeHandler,
    private val analyticsService: AttestationAnalyticService
) : CertificationPresenter<AttestationAndroidRouter, CompetencyProcessView, CompetencyProcessInteractor,
        CompetencyProcessArg>(
    BaseApp.getApplication().assembly.getInstance(TimeController::class.java),
    strictModeHandler,
    BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java),
    BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)
) {

    /**
     * Device time taken when questions finish loading; while it stays 0, convertToMap uses the
     * current time as the completion date.
     */
    private var startTime: Long = 0
    /**
     * Attempt number returned by interactor.incrementTurnsCount on each successful load, later
     * copied into the statistic.
     */
    private var currentTurn: Int = 0
    /**
     * Assigned only when a load returns at least one question, just before setSettings reads it.
     */
    private lateinit var competency: CompetenciesTest

    init {
        // Activates strict mode on the handler that is also passed to the base presenter, so this
        // screen always runs in strict mode.
        strictModeHandler.isActivated = true
    }

    override fun viewCreated() {
        super.viewCreated()
        reloadTest()

        analyticsService.sendCompetencyTestOpenEvent()
    }

    /**
     * Can be called again after creation; each load that returns questions increments the turn
     * count once more. doOnSuccess sits before observeOn, so updateTimestamp runs on the io thread
     * before any UI work. Progress is shown on subscribe and hidden in doFinally on success and on
     * failure.
     */
    fun reloadTest() {
        view.hideEmpty()

        addDisposable(
            interactor.loadQuestions(arguments.id)
                .subscribeOn(Schedulers.io())
                .doOnSuccess { interactor.updateTimestamp(arguments.id, it.timestamp) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .subscribe { result, error ->
                    if (error != null) {
                        // Any load error shows a message and returns to the test details screen.
                        view.showError()
                        router.goBackToTestDetails()
                        return@subscribe
                    }
                    result?.run {
                        // An empty question list is treated as a failure, handled in the else
                        // branch below.
                        if (result.questions.isNotEmpty()) {
                            val certificationQuestions = questions.map { dto ->
                                val answers = if (dto.allowRandomizeAnswers.toBoolean())
                                    // Options are shuffled only when allowRandomizeAnswers
                                    // converts to true; otherwise their delivered order is kept.
                                    dto.options.shuffled()
                                else dto.options

                                // Multi-select when more than one option has correct == 1. For
                                // correct values 1, 0, 1 there are two correct options, so it is
                                // multi-select; a single 1 makes it single-select. Shuffling does
                                // not change the count.
                                val isMultiSelect =
                                    answers.filter { it.correct == 1 }.size > 1
                                // Only TYPE_MCQ yields text answers; every other type yields
                                // ImageAnswer items.
                                if (dto.type == CompetenciesQuestionsDto.TYPE_MCQ) {
                                    McqQuestion(
                                        id = dto.id,
                                        title = dto.question,
                                        items = answers.map {
                                            McqAnswer(
                                                id = it.id,
                                                answer = it.mcqAnswer,
                                                isCorrect = it.correct == 1
                                            )
                                        },
                                        instructionText = getQuestionDescription(
                                            dto,
                                            isMultiSelect
                                        ),
                                        isMultiSelect = isMultiSelect
                                    )
                                } else {
                                    McqQuestion(
                                        id = dto.id,
                                        title = dto.question,
                                        items = answers.map {
                                            ImageAnswer(
                                                id = it.id,
                                                image = it.imageAnswer,
                                                isCorrect = it.correct == 1
                                            )
                                        },
                                        instructionText = getQuestionDescription(
                                            dto,
                                            isMultiSelect
                                        ),
                                        isMultiSelect = isMultiSelect
                                    )
                                }
                            }
                            // Marks the session start that convertToMap uses to work out the
                            // completion date.
                            startTime = timeHandler.getTime()
                            currentTurn = interactor.incrementTurnsCount(arguments.id)

                            // Provider-wide settings are merged with this competency's own
                            // testSettings.
                            val settings = settingsProvider.getSettings()
                                .merge(interactor.getCompetency(arguments.id).testSettings)

                            competency = interactor.getCompetency(arguments.id)

                            setSettings(
                                CertificationSettings(
                                    questions = certificationQuestions,
                                    timeLimitSeconds = competency.timeLimit,
                                    showCorrectAnswers = when (settings.showCorrectAnswersSetting) {
                                        // Setting 1 hides answers and 3 shows only failed ones;
                                        // any other value, including 2, shows all of them.
                                        1 -> CertificationSettings.AnswerVisibility.Hidden
                                        3 -> CertificationSettings.AnswerVisibility.OnlyFailed
                                        else -> CertificationSettings.AnswerVisibility.Visible
                                    }
                                )
                            )
                        } else {
                            analyticsService.sendProfTestLoadNoQuestionsOrAnswersEvent()
                            analyticsService.sendProfTestEmptyQuestionsOrAnswersEvent()

                            view.showError()
                            router.goBackToTestDetails()
                        }
                    } ?: kotlin.run {
                        // A null result without an error is handled the same way as a failed load.
                        view.showError()
                        router.goBackToTestDetails()
                    }
                }
        )
    }

    fun getQuestionDescription(
        question: CompetenciesQuestionsDto,
        isMultiSelect: Boolean
    ): String? {
        // Instruction text exists only for MCQ and image questions; other types get null.
        return when (question.type) {
            CompetenciesQuestionsDto.TYPE_MCQ,
            CompetenciesQuestionsDto.TYPE_IMAGE -> getQuestionDescriptionFromIsMultiSelect(
                isMultiSelect
            )
            else -> null
        }
    }

    fun getQuestionDescriptionFromIsMultiSelect(isMultiSelect: Boolean): String {
        return if (isMultiSelect) {
            stringProvider.multipleAnswersText
        } else {
            stringProvider.oneAnswerText
        }
    }

    override fun onStrictViolated() {
        super.onStrictViolated()
        // The interrupt analytics event is sent after the base class has handled the violation.
        analyticsService.sendCompetencyTestInterruptEvent()
    }

    override fun onInterrupt(items: List<Question<*>>) {
        super.onInterrupt(items)
        view.fadeInProgress()
        // isReset true records every option as unselected. The callback hides progress and returns
        // home.
        interactor.endSession(convertToMap(items, true)) {
            view.fadeOutProgress()
            router.goBackToCommonHome()
        }
        // Sent right after endSession is called rather than inside its callback, so it does not
        // wait for the session to end.
        analyticsService.sendCompetencyTestBreakEvent()
    }

    override fun onFinishClick(items: List<Question<*>>) {
        super.onFinishClick(items)
        view.fadeInProgress()
        // isReset false keeps the user's selections. The callback opens the result screen for this
        // test id.
        interactor.endSession(convertToMap(items, false)) {
            view.fadeOutProgress()
            router.startCompetencyResultScreen(arguments.id)
        }
        analyticsService.sendCompetencyTestCompletedEvent()
    }

    override fun onTime(seconds: Long) {
        // Time-up is reported once the remaining seconds reach zero or below, before the base
        // class handles the tick.
        if (seconds <= 0L) {
            analyticsService.sendCompetencyTestTimeLeftEvent()
        }

        super.onTime(seconds)
    }

    private fun convertToMap(
        answers: List<Question<*>>,
        isReset: Boolean
    ): CompetenciesTestStatistic {
        // Sets fields on the statistic object returned by the interactor and returns that same
        // object. Inside apply, unqualified names resolve to the statistic first, and presenter
        // fields are reached through this@CompetencyProcessPresenter.
        return interactor.getCompetencyStatistic(arguments.id).apply {
            changed = true
            completed = true
            currentTurn = this@CompetencyProcessPresenter.currentTurn
            startTime = timestamp
            // The completion date is the statistic timestamp plus the session's elapsed time. For
            // timestamp 1000, startTime 5000 and now 65000 it is 1000 + 60000 = 61000. If no load
            // set startTime, the current time is used.
            complitedDate =
                if (this@CompetencyProcessPresenter.startTime != 0L) timestamp + (timeHandler.getTime() - this@CompetencyProcessPresenter.startTime)
                else timeHandler.getTime()
            // Builds one CompetenciesUserResults per question, passing null as its fourth argument
            // and an answer list that the loop below fills.
            userResults = answers.map { answer ->
                val userAnswers = ArrayList<CompetenciesStatisticUserAnswer>()
                CompetenciesUserResults(
                    answer.id,
                    answer.title,
                    answer.recommendation,
                    null,
                    userAnswers
                ).apply {
                    // type is set on every item, so it reflects the last recognised item. Items
                    // that are neither McqAnswer nor ImageAnswer are skipped.
                    answer.items.forEach { item ->
                        when (item) {
                            is McqAnswer -> {
                                type = CompetenciesQuestionsDto.TYPE_MCQ
                                userAnswers.add(
                                    CompetenciesStatisticUserAnswer(
                                        id = item.id,
                                        mcqAnswer = item.answer,
                                        imageAnswer = null,
                                        correct = item.isCorrect,
                                        selected = item.isSelected && !isReset
                                    )
                                )
                            }
                            is ImageAnswer -> {
                                type = CompetenciesQuestionsDto.TYPE_IMAGE
                                userAnswers.add(
                                    CompetenciesStatisticUserAnswer(
                                        id = item.id,
                                        mcqAnswer = null,
                                        imageAnswer = item.imagePreview.image,
                                        correct = item.isCorrect,
                                        selected = item.isSelected && !isReset
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
