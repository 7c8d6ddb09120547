/*
 * Presents the summary grid after a competency test. On view creation it loads the stored answers
 * through runCoroutine. A non-empty list is turned into CertificationSettings built from the test
 * settings, the correct count is shown in the status view, and the try-again button is revealed;
 * errors and empty lists show the empty state. The remaining methods route clicks: restart the
 * test when online, open one answer, or return home.
 */
package com.elberex.attestation.screens.competencies.competencies_answers_grid

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.CertificationSettings.AnswerVisibility
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.runCoroutine

import javax.inject.Inject

/**
 * strictMode only chooses which screen try-again opens; isStrictMode below still reports false.
 */
internal class CompetenciesAnswersGridPresenter @Inject constructor(
    @TestStrictMode val strictMode: Boolean
) : CertificationPresenter<AttestationAndroidRouter, CompetenciesAnswersGridView, CompetenciesAnswersGridInteractor, CompetenciesAnswersGridArguments>(
    BaseApp.getApplication().assembly.getInstance(TimeController::class.java),
    BaseApp.getApplication().assembly.getInstance(StrictModeHandler::class.java),
    BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java),
    BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)
) {

    private val analyticService = BaseApp.getApplication().assembly.getInstance(AttestationAnalyticService::class.java)

    override fun viewCreated() {
        super.viewCreated()
        // A named reference, so setSettings inside the builder lambda is called explicitly on this
        // presenter.
        val presenter = this
        runCoroutine<List<com.elberex.certification.data.Question<*>>> {
            execute {
                interactor.getAnswers(arguments.id, arguments.certificate)
            }
            onError {
                onEmptyAnswers()
            }
            onSuccess {
                // Here the empty state is shown before the analytics event is sent.
                if (it.isEmpty()) {
                    onEmptyAnswers()
                    analyticService.sendProfTestEmptyQuestionsOrAnswersEvent()
                    return@onSuccess
                }
                // Settings are read only after a successful non-empty load, inside the success
                // callback.
                val settings = interactor.getSettings(arguments.id)
                presenter.setSettings(
                    CertificationSettings(
                        it,
                        settings.isNeedCertificate,
                        0,
                        settings.isRandomQuestionsEnable,
                        when (settings.showCorrectAnswersSetting) {
                            1 -> AnswerVisibility.Hidden
                            3 -> AnswerVisibility.OnlyFailed
                            else -> AnswerVisibility.Visible
                        },
                        settings.isFinalVisibility,
                        interactor.areRecommendationsEnabled(arguments.id),
                        false
                    )
                )
                // For example, five questions with three getCorrect() results of true give 3,
                // shown as 3 / 5.
                val correctAnswersCount = it.map { it.getCorrect() }.filter() { it }.size
                val questions = it.size
                view.showStatusView(correctAnswersCount, questions)
                // The try-again button, hidden when the view binds, appears only after a
                // successful non-empty load.
                view.showAgain()
            }
        }
    }

    fun onAgainClick() {
        // When offline, no screen is opened; only a toast is shown.
        if (interactor.isOnline) {
            // In strict mode an alert screen is opened instead of the process screen.
            if (strictMode) {
                router.startCompetencyProcessAlertScreen(arguments.id)
            } else {
                router.startCompetencyProcessScreen(arguments.id)
            }
        } else {
            view.showNoNetworkToast()
        }
    }

    fun onQuestionClick(position: Int) {
        router.startCompetencyAnswersScreen(arguments.id, position)
    }

    fun onEndButtonClick() {
        router.goBackToCommonHome()
    }

    /**
     * System back and the end button both go to the common home, not the previous screen.
     */
    override fun onBackClick() {
        router.goBackToCommonHome()
    }

    override fun isStrictMode(): Boolean = false
}
