/*
 * Drives the competency result screen. On view creation it loads the result through the interactor
 * on the IO dispatcher, keeps it in test, and renders the title, attempts, percent, description
 * text, favorite state and the best, worst and all competency lists. While the screen is showing
 * it listens to the full synchronization service and shows or hides the send-statistic prompt from
 * its callbacks. Clicks route to the detail, answers grid and retake screens or toggle the
 * favorite. Coroutines run on the main dispatcher under one job that destroy cancels.
 */
package com.elberex.attestation.screens.competencies.competencies_result

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.competency.CompetenciesArguments
import com.elberex.attestation.screens.common.competency.CompetencyResult
import com.elberex.attestation.screens.competencies.competencies_result_details.CompetencyFilter
import com.elberex.attestation.data.providers.competencies.CompetenciesSettingsProvider
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.services.FullSyncListener
import com.elberex.core.services.FullSyncService
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

internal class CompetenciesResultPresenter @Inject constructor(
    @TestStrictMode private val strictMode: Boolean,
    private val analyticService: AttestationAnalyticService
) : Presenter<AttestationAndroidRouter,
        CompetenciesResultView,
        CompetenciesResultInteractor,
        CompetenciesArguments>(),
    FullSyncListener, CoroutineScope {
    /**
     * Null until the load in viewCreated succeeds, so favorite handling is skipped before then.
     */
    private var test: CompetencyResult? = null

    private val settingsProvider: CompetenciesSettingsProvider =
        BaseApp
            .getApplication()
            .assembly
            .getInstance<CompetenciesSettingsProvider>()

    private val fullSyncService: FullSyncService =
        BaseApp
            .getApplication()
            .assembly
            .getInstance<FullSyncService>()

    /**
     * Resolved on first access, which in this presenter happens only in onAgainClick.
     */
    private val videoConferenceProvider: VideoConferenceProvider by lazy(
        CompetenciesResultVideoConferenceProviderLazy
    )

    private val job = Job()

    // every access shares the same job, cancelled when the screen is destroyed
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun viewCreated() {
        super.viewCreated()
        // Any failure from loading or rendering is printed and swallowed. fadeOutProgress still
        // runs, but showContent is not called.
        launch(context = coroutineContext) {
            view.fadeInProgress()
            try {
                val test =
                    withContext(context = Dispatchers.IO) {
                        interactor.loadItem(listener = this@CompetenciesResultPresenter)
                    }
                this@CompetenciesResultPresenter.test = test
                onCompetencyLoaded(test)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            view.fadeOutProgress()
        }
    }

    override fun showed() {
        super.showed()
        // Registration happens before the refresh, and hided removes it, so sync callbacks reach
        // this presenter only while the screen is showing.
        fullSyncService.addListener(listener = this)
        fullSyncService.refreshUpdateState()
    }

    override fun hided() {
        super.hided()
        fullSyncService.removeListener(listener = this)
    }

    override fun destroy() {
        super.destroy()
        job.cancel()
    }

    /**
     * A finished or not-needed sync hides the send-statistic prompt; a failed sync or an error
     * shows it, so the user can retry through onRefreshStatisticClick.
     */
    override fun onSyncFinished() {
        view.hideSendStatistic()
    }

    override fun onSyncNotNeeded() {
        view.hideSendStatistic()
    }

    override fun onSyncFailed() {
        view.showSendStatistic()
    }

    override fun onSyncError() {
        view.showSendStatistic()
    }

    private fun onCompetencyLoaded(test: CompetencyResult) {
        view
            .apply {
                showContent()
                setTitle(test.title)
                // With zero attempts, the retake button is hidden and a no-attempts message
                // replaces the counter.
                if (test.attempts == 0) {
                    hideAgain()
                    showNoAttempts()
                } else {
                    showAgain()
                    setAttempts(attempts = test.attempts)
                }
            }

        // Global competency settings are merged with the per-test settings, and every later
        // visibility decision in this method reads the merged result.
        val testSettings = settingsProvider.settings.merge(with = test.settings)
        // Details need both the setting and existing results; if either is missing, they are
        // hidden.
        if (testSettings.isAllowSeeDetails && test.hasResults) {
            view.showDetails()
        } else {
            view.hideDetails()
        }
        // result value 1: the percent is shown
        if (testSettings.resultValue == 1) {
            view.setPercentResult(percent = test.percent)
        } else {
            view.hidePassedText()
        }

        if (testSettings.isShowResultText) {
            val testPassed = testSettings.testPassed
            // A null testPassed text still shows the description, as an empty string.
            view.showDescriptionText(text = testPassed ?: "")
        } else {
            view.hideDescriptionText()
        }

        view.setUserInfo(id = test.userId, time = test.time)

        if (test.isFavorite) {
            view.setIsFavoriteActive()
        } else {
            view.setIsFavoriteInactive()
        }

        view.setBestCompetencies(best = test.best)
        view.setWorstCompetencies(worst = test.worst)
        view.setAllCompetencies(all = test.all)

        // The see-all link appears when any list has an entry; for example, sizes 0, 0 and 3 give
        // 3 > 0.
        if (test.best.size + test.worst.size + test.all.size > 0) {
            view.showSeeAll()
        } else {
            view.hideSeeAll()
        }
    }

    fun onSeeAllCompetenciesClick() {
        router.startCompetencyResultDetailsScreen(id = arguments.id)
    }

    fun onRefreshStatisticClick() {
        fullSyncService.sync()
    }

    fun onDetailAnswersClick() {
        router.startCompetencyAnswersGridScreen(id = arguments.id)
        analyticService.sendCompetencyTestDetailsOpenEvent()
    }

    fun onSeeBestCompetenciesClick() {
        router.startCompetencyResultDetailsScreen(id = arguments.id, filter = CompetencyFilter.Best)
    }

    fun onSeeWorstCompetenciesClick() {
        router.startCompetencyResultDetailsScreen(id = arguments.id, filter = CompetencyFilter.Worst)
    }

    /**
     * The checks run in order. A running video conference blocks the retake before connectivity is
     * checked, and being offline only shows a toast. In strict mode the alert screen opens instead
     * of the process screen.
     */
    fun onAgainClick() {
        when {
            videoConferenceProvider.videoConference.isConferenceRunning -> {
                view.showVideoConferenceRunningWarning()
            }
            interactor.isOnline -> {
                if (strictMode) {
                    router.startCompetencyProcessAlertScreen(id = arguments.id)
                } else {
                    router.startCompetencyProcessScreen(id = arguments.id)
                }
            }
            else -> {
                view.showNoNetworkToast()
            }
        }
    }

    fun onBackPressed() {
        router.goBackToCommonHome()
    }

    fun onFavoriteClick() {
        // The flag is flipped on the stored result object and the view is updated at once, before
        // saving. The save runs on the presenter's job, so destroy can cancel it.
        val test = test ?: return
        test.isFavorite = !test.isFavorite

        if (test.isFavorite) {
            view
                .apply {
                    showFavoriteAddedMessage()
                    setIsFavoriteActive()
                }
        } else {
            view
                .apply {
                    showFavoriteRemovedMessage()
                    setIsFavoriteInactive()
                }
        }

        launch(context = coroutineContext) {
            withContext(Dispatchers.IO) { interactor.saveFavorite(listener = this@CompetenciesResultPresenter,
                competency = test) }
        }
    }

    fun onMenuOptionsUpdate() {
        // Only re-applies the active favorite icon; a missing or non-favorite result leaves the
        // menu as it is.
        if (test?.isFavorite == true) {
            view.setIsFavoriteActive()
        }
    }
}
