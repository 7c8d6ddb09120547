/*
 * Loads the answers of a test attempt, best or last as the arguments say, and shows them read-only
 * through the certification presenter, opening at the tapped question. The tablet flag and time
 * formatter are fetched from the application's assembly at construction instead of being injected.
 */
package com.elberex.attestation.screens.tests.answers

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.tests.grid_answers.TestAnswersGridInteractor
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.runCoroutine
import javax.inject.Inject

/**
 * The answered questions of a test's attempt, read-only, opened at the question tapped in the
 * grid.
 */
class TestAnswersPresenter @Inject constructor(
    timeController: TimeController,
    handler: StrictModeHandler,
    manager: ConfigurationManager
) : CertificationPresenter<AttestationAndroidRouter, TestAnswersAndroidView, TestAnswersGridInteractor, TestAnswersArguments>(
    timeController, handler, manager,
    BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)
) {

    override fun viewCreated() {
        super.viewCreated()
        runCoroutine<TestAnswersGridInteractor.Data> {
            execute { interactor.getData(arguments.id, arguments.showBest) }
            onSuccess { data, _ ->
                if (data.content.isEmpty()) {
                    onEmptyAnswers()
                } else {
                    // The settings go in before showQuestion, which then opens arguments.position
                    // within this content.
                    setSettings(CertificationSettings(data.content, isShowAnswers = true))
                    view.setTitle(data.levelName)
                    view.showQuestion(arguments.position)
                }
            }
            onError { onEmptyAnswers() }
        }
    }

    /**
     * Finishing a read-only review submits nothing; it only returns to the previous screen.
     */
    override fun onFinishClick(items: List<Question<*>>) {
        router.back()
    }

    /**
     * Always off here, as the answers are only being reviewed.
     */
    override fun isStrictMode(): Boolean = false
}
