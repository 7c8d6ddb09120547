/*
 * Reads a test's details from the test, level and statistic providers into one Details; the
 * presenter calls sync only when getDetails returns null and then asks again. Favorites go through
 * the base interactor under the test type.
 */
package com.elberex.attestation.screens.tests.details

import com.elberex.attestation.data.db.test_statistic.TestStatistic
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.screens.common.details.AttestationDetailsInteractor
import com.elberex.attestation.screens.tests.TestDownloadableCalculator
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.core.services.favorites.database.FavoriteBean
import javax.inject.Inject

/**
 * A test's details from storage: the test, its level, the user's attempts and the download of
 * its pictures; a sync brings a test that is not stored yet.
 */
class TestDetailsInteractor @Inject constructor(
    private val testProvider: TestProvider,
    private val testLevelProvider: TestLevelProvider,
    private val testStatisticProvider: TestStatisticProvider,
    private val synchronizationService: AttestationSynchronizationService
) : AttestationDetailsInteractor() {

    /**
     * levelName is an empty string, never null, when no level is stored; statistic is null when
     * the provider holds none for this test.
     */
    class Details(val test: Test, val levelName: String, val statistic: TestStatistic?)

    fun getDetails(id: Int): Details? {
        val test = testProvider.getObject(id) ?: return null
        val level = testLevelProvider.getObject(test.levelId)
        /**
         * Computed for this one id; null when the calculator gives no entry.
         */
        test.downloadable = TestDownloadableCalculator().calculateByIds(listOf(id)).firstOrNull()?.downloadable
        return Details(test, level?.name.orEmpty(), testStatisticProvider.getObject(id))
    }

    suspend fun sync() = synchronizationService.await()

    fun isFavorite(id: Int): Boolean = isFavorite(id, FavoriteBean.TYPE_TEST)

    /**
     * The test's name is stored along with the favorite.
     */
    fun setFavorite(test: Test, isFavorite: Boolean) = setFavorite(test.id, FavoriteBean.TYPE_TEST, test.name, isFavorite)
}
