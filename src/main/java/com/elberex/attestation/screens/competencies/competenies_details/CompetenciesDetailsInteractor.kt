package com.elberex.attestation.screens.competencies.competenies_details

import com.elberex.attestation.data.db.competencies.CompetenciesTest
import com.elberex.attestation.data.db.competencies.CompetenciesTestStatistic
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.screens.common.details.AttestationDetailsInteractor
import com.elberex.attestation.sync.competencies.CompetenciesSynchronizationService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.synchronization.UpdateListener
import kotlinx.coroutines.CompletableDeferred
import javax.inject.Inject

/**
 * A competency test's details from storage and the user's attempts at it; a sync brings a test
 * that is not stored yet.
 */
class CompetenciesDetailsInteractor @Inject constructor(
    private val competenciesProvider: CompetenciesProvider,
    private val statisticProvider: CompetenciesTestStatisticProvider,
    private val synchronizationService: CompetenciesSynchronizationService
) : AttestationDetailsInteractor() {

    fun getCompetency(id: Int): CompetenciesTest? = competenciesProvider.getObject(id)

    fun getStatistic(id: Int): CompetenciesTestStatistic? = statisticProvider.getObject(id)

    /**
     * Whether an attempt at the test has been finished (here, or as the server counts), so its
     * result can be shown.
     */
    fun hasResults(id: Int): Boolean = getStatistic(id)?.let { it.completed || it.completedCurrentTurns > 0 } == true

    suspend fun sync() {
        val done = CompletableDeferred<Unit>()
        synchronizationService.sync(object : UpdateListener {
            override fun onEndUpdate() {
                done.complete(Unit)
            }

            override fun onError(error: Exception) {
                done.complete(Unit)
            }
        })
        done.await()
    }

    fun isFavorite(id: Int): Boolean = isFavorite(id, FavoriteBean.TYPE_COMPETENCY)

    fun setFavorite(test: CompetenciesTest, isFavorite: Boolean) =
        setFavorite(test.id, FavoriteBean.TYPE_COMPETENCY, test.name, isFavorite)
}
