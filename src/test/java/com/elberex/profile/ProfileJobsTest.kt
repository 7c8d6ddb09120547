package com.elberex.profile

import com.elberex.core.app.BaseApp
import com.elberex.profile.data.GlobalSearchRepository
import com.elberex.testing.WholeAppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The global search's history: the last queries, without repeats, in the repository the
 * app's dashboard feature gives its search screens. The profile's jobs run through the app from
 * its launcher (DashboardJobsTest).
 */
class ProfileJobsTest : WholeAppTest() {

    @Test
    fun searchHistoryKeepsTheLastFiveQueriesWithoutRepeats() {
        driver.startSignedIn()
        val repository = BaseApp.getApplication().provide<GlobalSearchRepository>()
        runBlocking {
            repository.getHistory()
            listOf("one", "two", "three", "four", "five", "two", "six").forEach { repository.saveQuery(it) }

            // "one" dropped for the sixth query; the repeated "two" moved up
            assertEquals(listOf("three", "four", "five", "two", "six"), repository.getHistory().map { it.query })

            repository.deleteAllQuery()
            assertTrue(repository.getHistory().isEmpty())
        }
    }
}
