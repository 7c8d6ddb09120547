package com.elberex.attestation.screens.tests.results

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.core.services.repository.runCoroutine
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * The result of a finished test: the score in percent (or that the answers are being checked),
 * the answers of this attempt, another attempt while attempts remain (none while on checking), and the way back.
 */
class TestResultPresenter @Inject constructor() :
    Presenter<AttestationAndroidRouter, TestResultAndroidView, TestResultInteractor, TestResultArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        runCoroutine<TestResultInteractor.Result?> {
            execute { interactor.getResult(arguments.id) }
            onSuccess { result, _ ->
                if (result == null) router.goBackToTestDetails() else view.setResult(result, arguments.isTimeOver)
            }
            onError { router.goBackToTestDetails() }
        }
    }

    fun onDetailsClick() = router.startTestFinalDetailsScreen(arguments.id, false)

    fun onAgainClick() {
        router.back()
        router.startTestProcessScreen(arguments.id)
    }

    fun onEndClick() = router.goBackToTestDetails()
}
