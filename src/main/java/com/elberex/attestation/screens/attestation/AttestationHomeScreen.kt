/*
 * Sets up the attestation home pager, whose tabs depend on whether the presenter reports tests and
 * competencies as available. A lazily built map links tab prefixes to tab indices. screenClasses
 * is a getter, so the presenter is queried on every read. The map is computed once, from the first
 * read, and then kept.
 */
package com.elberex.attestation.screens.attestation

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.competencies.competencies_list.CompetenciesListScreen
import com.elberex.attestation.screens.interviews.list.InterviewListScreen
import com.elberex.attestation.screens.tests.list.TestsListScreen
import com.elberex.core.screens.PagerAndroidScreen
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Конфигурация экранов модуля аттестации.
 *
 * - префикс "interviews": InterviewListScreen;
 * - префикс "tests": TestsListScreen;
 * - префикс "competencies": CompetenciesListScreen.
 */
class AttestationHomeScreen @Inject constructor(
    presenter: AttestationHomePresenter,
    view: AttestationHomeView,
    interactor: Interactor,
) : PagerAndroidScreen<AttestationAndroidRouter, AttestationHomePresenter, AttestationHomeView, Interactor, ScreenArguments>(
    presenter,
    view,
    interactor,
) {
    /**
     * Only competencies available gives a single tab. Tests available gives interviews and tests,
     * plus competencies when that is also available. With neither reported as available, all three
     * tabs are listed.
     */
    override val screenClasses: Array<Class<out Screen<*, *, *, *, *>>> get() =
        if (!presenter.isTestsAvailable() && presenter.isCompetenciesAvailable()) {
            arrayOf(CompetenciesListScreen::class.java)
        } else if (presenter.isTestsAvailable() && !presenter.isCompetenciesAvailable()) {
            arrayOf(
                InterviewListScreen::class.java,
                TestsListScreen::class.java,
            )
        } else if (presenter.isTestsAvailable() && presenter.isCompetenciesAvailable()) {
            arrayOf(
                InterviewListScreen::class.java,
                TestsListScreen::class.java,
                CompetenciesListScreen::class.java,
            )
        } else {
            arrayOf(
                InterviewListScreen::class.java,
                TestsListScreen::class.java,
                CompetenciesListScreen::class.java,
            )
        }

    /** Словарь, значения которого являются номерами вкладок, а ключами - префиксами вкладок */
    val tabStringToScreenIndex: Map<String, Int> by lazy {
        // Built from screenClasses as read at first access. Indices come from the fixed companion
        // constants, not from positions in the array, so with only competencies available the map
        // is {"competencies" to 2}.
        val map = mutableMapOf<String, Int>()
        for (screen in screenClasses) {
            if (screen == InterviewListScreen::class.java)
                map["interviews"] = surveyPosition
            else if (screen == TestsListScreen::class.java) map["tests"] = testPosition
            else if (screen == CompetenciesListScreen::class.java) map["competencies"] =
                competenciesPosition
        }
        return@lazy map
    }

    companion object {
        /**
         * Fixed tab indices that match the order of the full three-tab list.
         */
        const val surveyPosition = 0
        const val testPosition = 1
        const val competenciesPosition = 2
    }
}
