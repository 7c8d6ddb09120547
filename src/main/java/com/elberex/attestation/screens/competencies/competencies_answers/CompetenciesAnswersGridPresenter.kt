/*
 * Drives a screen that replays one competency test's recorded answers. On view creation it reads
 * the test settings synchronously, then loads the answers on an IO thread and delivers them on the
 * main thread, with progress shown around the load. A non-empty result becomes a
 * CertificationSettings passed to setSettings, and the question at the requested position is then
 * shown. An error or an empty list shows the empty state instead, and reload clicks retry the same
 * load until loadCounter runs out, then leave the screen.
 */
package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.CertificationSettings.AnswerVisibility
import com.elberex.certification.data.Question
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers

internal class CompetenciesAnswersGridPresenter : CertificationPresenter<AttestationAndroidRouter, CompetenciesAnswersGridView, CompetenciesAnswersInteractor, CompetenciesAnswersArguments>(
    BaseApp.getApplication().assembly.getInstance(TimeController::class.java),
    BaseApp.getApplication().assembly.getInstance(StrictModeHandler::class.java),
    BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java),
    BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)
) {
    /**
     * Number of reloads started from the empty state; viewCreated and onReloadAnswersClick both
     * use it.
     */
    private var loadCounter = 0
    private val analyticService = BaseApp.getApplication().assembly.getInstance(AttestationAnalyticService::class.java)

    override fun viewCreated() {
        super.viewCreated()
        // Reset so each newly created view starts with the full retry allowance.
        loadCounter = 0
        reloadAnswers()
    }

    private fun reloadAnswers() {
        // This is read on the calling thread before subscribing, so a failure here is thrown from
        // reloadAnswers rather than reaching the error branch below.
        val testSettings = interactor.getTestSettings(arguments.id)
        addDisposable(
            interactor.getTestAnswers(arguments.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.fadeInProgress() }
                .doFinally { view.fadeOutProgress() }
                .subscribe(BiConsumer { answers: CompetencyAnswers, error: Throwable? ->
                    if (error != null) {
                        // A failed load shows the empty state with its reload button; progress is
                        // still faded out by doFinally.
                        onEmptyAnswers()
                        return@BiConsumer
                    }

                    // Empty results are reported to analytics, then shown like a failed load.
                    if (answers.questions.isEmpty()) {
                        analyticService.sendProfTestEmptyQuestionsOrAnswersEvent()
                        onEmptyAnswers()
                        return@BiConsumer
                    }

                    // Only the answer visibility and the recommendations flag come from
                    // testSettings; the other arguments are fixed. For example, a setting of 2
                    // falls to the else branch and gives Visible.
                    val settings = CertificationSettings(
                        answers.questions, false, 0,
                        // 1 hides correct answers, 3 shows them only for failed questions
                        true, when (testSettings.showCorrectAnswersSetting) {
                            1 -> AnswerVisibility.Hidden
                            3 -> AnswerVisibility.OnlyFailed
                            else -> AnswerVisibility.Visible
                        }, true,
                        testSettings.showRecommendations,
                        false
                    )
                    setSettings(settings)
                    // This runs only after setSettings, so the screen opens directly on the
                    // question at arguments.position.
                    view.showQuestion(arguments.position)
                })
        )
    }

    override fun onReloadAnswersClick() {
        super.onReloadAnswersClick()
        // With the counter starting at 0, the first two retries only reload; from the third retry
        // on, back() is called and no reload is started.
        if (loadCounter > 1) {
            back()
            return
        }
        loadCounter += 1
        reloadAnswers()
    }

    /**
     * The answered items are ignored; finishing only navigates back.
     */
    override fun onFinishClick(items: List<Question<*>>) {
        router.back()
    }

    override fun isStrictMode(): Boolean = false
}
