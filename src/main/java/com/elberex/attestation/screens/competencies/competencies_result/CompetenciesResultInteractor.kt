/*
 * Builds the result page of a competency test from the stored test and the statistic of its last
 * attempt. loadItem takes the test id from the screen's arguments, scores the answered questions
 * through items, and fills a CompetencyResult with the attempts left, the percent, the completion
 * time and the favorite flag. When the statistic is marked changed, the full sync service is asked
 * to report to the listener. getItems gives the same scored items to the details screen, and
 * saveFavorite writes the flag carried by a result.
 */
package com.elberex.attestation.screens.competencies.competencies_result

import com.elberex.attestation.data.db.competencies.CompetenciesTestStatistic
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.screens.common.competency.CompetencyResult
import com.elberex.attestation.screens.common.competency.CompetencyResultItem
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.FullSyncListener
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The result of a competency test's last attempt: each answered question counts as one
 * competency, reached (100) when its chosen options were exactly the right ones and missed (0)
 * otherwise; the best are the reached ones, the worst the missed ones.
 */
internal class CompetenciesResultInteractor @Inject constructor(
    private val competenciesProvider: CompetenciesProvider,
    private val statisticProvider: CompetenciesTestStatisticProvider,
    private val networkStateProvider: NetworkStateProvider,
    private val timeHandler: ElberexTimeHandler
) : Interactor() {

    /**
     * Fetched from the assembly on first use, not injected like the other services.
     */
    private val favoritesService: FavoritesService by lazy {
        BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
    }

    val isOnline: Boolean get() = networkStateProvider.isConnected

    /**
     * Reads the result; when the attempt has not been sent yet, the full sync is asked to tell
     * [listener] how sending stands.
     */
    fun loadItem(listener: FullSyncListener): CompetencyResult {
        // The arguments must be CompetenciesArguments, or this cast throws. getItems takes the id
        // as a parameter and never reads the arguments, so the details screen can share this
        // interactor even though its arguments are of another type.
        val id = (screen.arguments as com.elberex.attestation.screens.common.competency.CompetenciesArguments).id
        // A missing test throws. A missing statistic does not: it gives zero percent, completion
        // time 0 and no items.
        val test = competenciesProvider.getObject(id) ?: throw IllegalStateException("No competency test $id")
        val statistic: CompetenciesTestStatistic? = statisticProvider.getObject(id)
        val items = items(statistic)
        if (statistic?.changed == true) {
            BaseApp.getApplication().assembly.getInstance(com.elberex.core.services.FullSyncService::class.java)
                .refreshUpdateState(listener)
        }
        // A turnsCount of 0 always shows 1 attempt. Otherwise it shows what is left, never below
        // zero: 3 allowed with 1 taken gives 2, and 2 allowed with 3 taken gives 0.
        val turns = statistic?.currentTurn ?: 0
        return CompetencyResult(
            id = test.id,
            title = test.name,
            attempts = if (test.turnsCount == 0) 1 else maxOf(test.turnsCount - turns, 0),
            settings = test.testSettings,
            hasResults = items.isNotEmpty(),
            percent = statistic?.percent ?: 0,
            userId = UserStorage().userId,
            time = timeHandler.getDateWithInTimeAndSeparator(statistic?.complitedDate ?: 0L),
            isFavorite = favoritesService.isFavorite(test.id, FavoriteBean.TYPE_COMPETENCY),
            best = items.filter { it.progress == 100 },
            worst = items.filter { it.progress < 100 },
            all = items
        )
    }

    /** The competencies of the test's last attempt. */
    fun getItems(id: Int): List<CompetencyResultItem> = items(statisticProvider.getObject(id))

    /**
     * A question with no answers counts as reached, because all() is true on an empty list.
     * Answers given as (correct, checked) of (true, true) and (false, false) give 100; one (true,
     * false) among them gives 0.
     */
    private fun items(statistic: CompetenciesTestStatistic?): List<CompetencyResultItem> =
        statistic?.userResults.orEmpty().map { result ->
            val right = result.userAnswers.all { it.correct == it.checked }
            CompetencyResultItem(result.question, if (right) 100 else 0)
        }

    /**
     * The flag is stored as competency carries it, so the caller sets isFavorite to the new value
     * before calling.
     */
    fun saveFavorite(listener: FullSyncListener, competency: CompetencyResult) {
        favoritesService.updateFavorite(FavoriteOfflineBean().apply {
            id = EntityKey(FavoriteBean.TYPE_COMPETENCY, competency.id)
            isFavorite = competency.isFavorite
            name = competency.title
        })
    }
}
