/*
 * Loads the test named by the arguments' id and fills the details view from it, keeping the test
 * and its favorite flag for later clicks. reloadData reads storage first and syncs only when the
 * test is missing. show sets the fields, the start button and the favorite icon. onStartClick and
 * onFavoriteClick do nothing until a test has been shown.
 */
package com.elberex.attestation.screens.competencies.competenies_details

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.data.db.competencies.CompetenciesTest
import com.elberex.attestation.screens.common.competency.CompetenciesArguments
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.repository.runCoroutine
import javax.inject.Inject

/**
 * A competency test not taken yet: name, description, time limit and attempts (its questions come
 * from the server when it is taken, so their count is known after a first attempt); start (through
 * the strict-mode warning when the app asks for it) and favorites.
 */
class CompetenciesDetailsPresenter @Inject constructor(
    @TestStrictMode private val strictMode: Boolean,
    private val analyticService: AttestationAnalyticService
) : BaseDetailsPresenter<AttestationAndroidRouter, CompetenciesDetailsView, CompetenciesDetailsInteractor, CompetenciesArguments>() {

    private var test: CompetenciesTest? = null

    private var isFavorite = false

    override fun loadData(): Boolean = true

    override fun receiveData() = reloadData()

    override fun reloadData() {
        runCoroutine<CompetenciesTest?> {
            execute {
                // When the test is not stored, one sync runs and storage is read again. A test
                // that is still missing, or any error, ends in onDataInvalid.
                interactor.getCompetency(arguments.id) ?: run {
                    interactor.sync()
                    interactor.getCompetency(arguments.id)
                }
            }
            onSuccess { test, _ -> if (test != null) show(test) else onDataInvalid() }
            onError { onDataInvalid() }
        }
    }

    private fun show(test: CompetenciesTest) {
        this.test = test
        onReceiveSuccess()
        view.setName(test.name)
        val description = test.description
        if (description.isNullOrEmpty()) view.hideDescription() else view.showDescription(description)
        view.setQuestionCount(test.questionCount)
        // Integer division drops the remainder: 150 gives 2.
        view.setTimeLimit(test.timeLimit / 60)
        val turn = interactor.getStatistic(test.id)?.currentTurn ?: 0
        view.setAttemptsCount(turn, test.turnsCount)
        // A turnsCount of 0 sets no limit. Otherwise the button stays only while attempts remain:
        // with 3 allowed, 2 taken shows it and 3 taken hides it.
        if (test.turnsCount == 0 || turn < test.turnsCount) view.showStartButton() else view.hideStartButton()
        isFavorite = interactor.isFavorite(test.id)
        if (isFavorite) view.setIsFavoriteActive() else view.setIsFavoriteInactive()
    }

    fun onStartClick() {
        val test = test ?: return
        // A running video conference is checked first and blocks the start whatever strictMode
        // says.
        when {
            interactor.isVideoConferenceRunning -> view.showVideoConferenceRunningWarning()
            strictMode -> router.startCompetencyProccesAlertScreen(test.id)
            else -> router.startCompetencyProcessScreen(test.id)
        }
    }

    fun onFavoriteClick() {
        val test = test ?: return
        // The local flag flips before it is stored, so the message and the icon follow the new
        // value.
        isFavorite = !isFavorite
        interactor.setFavorite(test, isFavorite)
        if (isFavorite) {
            view.showFavoriteAddedMessage()
            view.setIsFavoriteActive()
        } else {
            view.showFavoriteRemovedMessage()
            view.setIsFavoriteInactive()
        }
    }
}
