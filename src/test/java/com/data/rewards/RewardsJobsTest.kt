package com.data.rewards

import com.data.rewards.screens.reward_details.RewardDetailsInteractor
import com.data.rewards.screens.rewards.RewardsInfinityInteractor
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.data.user.UserTable
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.rating.RatingTestBindings
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.testing.StandInApp
import com.elberex.testing.signInAsAnna
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The badges' jobs against the backend stand-in: a user's badges by category (I1), a badge's
 * details with its "new" mark dropped (I2), a manager awarding an employee a badge or a fine within
 * the limits (I3), and revoking an award (I4).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class RewardsJobsTest {

    companion object {
        init {
            // The user storage needs the device's key store.
            TestKeyStoreProvider.install()
        }
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server
    private val details get() = app.provide<RewardDetailsInteractor>()

    @Before
    fun signIn() = runBlocking {
        app.assembly.addDependencyContainer(RatingTestBindings())
        signInAsAnna(app)
        app.provide<ConfigurationManager>().apply { updateConfiguration(1); updateModules() }
        app.provide<UserStorage>().saveUser(UserTable().apply {
            id = 1
            firstName = "Anna"
            lastName = "Smirnova"
            userType = 1
        })
    }

    private fun points(userId: Int) = server.rating.ratings.getValue(1).points.getValue(userId)

    @Test
    fun aUsersBadgesComeWithTheCategoriesTheyUse() {
        val interactor = app.provide<RewardsInfinityInteractor>()
        val mine = interactor.getRewards(-1, 1, true, null, null, 1, false).blockingGet().success
        assertEquals(listOf(3, 1, 2, 4), mine.badges.map { it.id })
        assertEquals(listOf(101), mine.badges.filter { it.isNew }.map { it.assignmentId })
        assertEquals(listOf("Achievements", "Discipline"), mine.categories.map { it.name })

        // Without a rating the first of the user's ratings is asked.
        val ivans = interactor.getRewards(-1, 3, true, null, null, null, false).blockingGet().success
        assertEquals(103, ivans.badges.first().assignmentId)
        // The manager who gave it may revoke it; nobody sees another's badge as new.
        assertTrue(ivans.badges.first().canReject)
        assertFalse(ivans.badges.any { it.isNew })

        // The whole catalogue, without a user.
        val catalogue = interactor.getRewards(0, null, false, null, null, null, false).blockingGet().success
        assertEquals(listOf("Achievements", "Discipline"), catalogue.categories.map { it.name })
        assertTrue(server.calls.contains("GET achievements/rating/1/user/3/details"))
    }

    @Test
    fun badgeDetailsCarryTheCategoryAndOpeningDropsTheNewMark() = runBlocking {
        val star = details.getReward(1).blockingGet()
        assertEquals("Star seller", star.name)
        assertEquals("Achievements", star.categoryName)
        assertTrue(star.isNew)
        assertEquals(101, star.assignmentId)

        details.dropIsNew(7, star.assignmentId!!)
        val pending = app.provide<IsNewEntityRepository>().getPendingEvents(IsNewEntityRepository.EventType.IsNew, null)
        assertEquals(listOf(101), pending.keys.filter { it.type == "reward" }.map { it.id })
        assertTrue(details.isLocalUserBoss())
    }

    @Test
    fun aManagerChoosesAnAwardOrAFineFromWhatTheEmployeeMayGet() {
        val interactor = app.provide<RewardsInfinityInteractor>()
        val awards = interactor.getRewards(1, 3, false, null, null, null, false).blockingGet().success
        assertEquals(listOf(1, 2), awards.badges.map { it.id })
        assertEquals(listOf("Achievements"), awards.categories.map { it.name })
        // One star of the two a manager may give is already given.
        assertEquals(1, awards.badges.first().remainCount)
        assertTrue(awards.badges.first().isLimited)

        val fines = interactor.getRewards(2, 3, false, null, null, null, false).blockingGet().success
        assertEquals(listOf(3, 4), fines.badges.map { it.id })
        assertEquals(listOf("Discipline"), fines.categories.map { it.name })
    }

    @Test
    fun awardingAnEmployeeAddsTheBadgeWithTheCommentAndItsPoints() {
        val id = details.assignReward(2, 3, "Thanks for the help").blockingGet().success
        val given = server.rating.assignments.single { it.id == id }
        assertEquals(listOf(2, 3, 1), listOf(given.badgeId, given.userId, given.assignerId))
        assertEquals("Thanks for the help", given.comment)
        assertEquals(430, points(3))

        // A fine takes points away.
        details.assignReward(3, 4, "").blockingGet()
        assertEquals(370, points(4))
    }

    @Test
    fun awardsAreRefusedOverTheLimitOutsideTheTeamAndForUnavailableBadges() {
        assertNull(details.assignReward(1, 4, "Second star").blockingGet().error)
        assertEquals(8003, details.assignReward(1, 5, "Third star").blockingGet().error.code)
        assertEquals(8000, details.assignReward(2, 10, "Not my employee").blockingGet().error.code)
        assertEquals(8000, details.assignReward(2, 1, "Myself").blockingGet().error.code)
        assertEquals(8001, details.assignReward(5, 3, "Out of season").blockingGet().error.code)
    }

    @Test
    fun onlyTheOneWhoGaveABadgeCanRevokeIt() {
        assertEquals(1, details.revokeAward(103).blockingGet().success)
        assertTrue(server.rating.assignments.none { it.id == 103 })
        assertEquals(360, points(3))

        assertEquals(8000, details.revokeAward(101).blockingGet().error.code)
        assertEquals(8002, details.revokeAward(103).blockingGet().error.code)
    }
}
