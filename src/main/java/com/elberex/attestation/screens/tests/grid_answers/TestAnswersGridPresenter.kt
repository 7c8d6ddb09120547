/*
 * Drives the answers-grid screen. On creation it logs an analytics event and loads the test's
 * questions through the interactor. On success it decides whether the view offers a retry, then
 * fills the grid and the title. Button handlers route to restarting the test, opening a single
 * question's answer or returning to the common home screen, and strict mode is turned off for this
 * screen.
 */
package com.elberex.attestation.screens.tests.grid_answers

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.runCoroutine
import javax.inject.Inject

class TestAnswersGridPresenter @Inject constructor(
    timeController: TimeController,
    handler: StrictModeHandler,
    manager: ConfigurationManager,
    private val analyticService: AttestationAnalyticService
) : CertificationPresenter<
        AttestationAndroidRouter,
        TestAnswersGridAndroidView,
        TestAnswersGridInteractor,
        TestAnswersGridArguments>(
    timeController, handler, manager,
    BaseApp.getApplication().assembly.getNamedInstance(
        Boolean::class.java,
        IsTablet::class.java
    ),
    BaseApp.getApplication().assembly.getInstance(TimeFormatter::class.java)
) {

    override fun viewCreated() {
        super.viewCreated()

        analyticService.sendTestDetailsClickEvent()

        runCoroutine<TestAnswersGridInteractor.Data> {
            execute { interactor.getData(arguments) }

            onSuccess { data ->
                view.apply {
                    // Retry is offered only for a non-current attempt with a non-empty
                    // repeatableText. For example, isCurrent=false with repeatableText="" still
                    // calls hideAgain.
                    if (!arguments.isCurrent) {
                        hideCheckLayout()
                        if (!arguments.repeatableText.isNullOrEmpty()) {
                            showAgain()
                        }
                        else {
                            hideAgain()
                        }
                    }
                    else {
                        hideAgain()
                    }
                    // The items are set before the title, and both are set after the retry button
                    // state is chosen.
                    setItems(data.content)
                    setTitle(data.levelName)
                }
            }

            onError { error ->
            }
        }
    }

    fun onAgainClick() {
        router.startTestProcessScreen(arguments.id)
    }

    fun onQuestionClick(position: Int) {
        // Passes the tapped grid position together with the test id and the best-result flag, so
        // the answer screen opens that particular question.
        router.startTestFinalDetailsAnswer(
            arguments.id,
            arguments.isShowBestResult,
            position
        )
    }

    fun onEndButtonClick() {
        router.goBackToCommonHome()
    }

    override fun isStrictMode(): Boolean = false
}
