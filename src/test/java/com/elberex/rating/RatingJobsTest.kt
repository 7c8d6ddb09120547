package com.elberex.rating

import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.data.user.UserTable
import com.elberex.core.parser.Deeplink
import com.elberex.core.services.CodeException
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.paging.PagedSource
import com.elberex.feature_api.FeatureDependencies
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.rating.data.RatingRepository
import com.elberex.rating.data.models.RatingModel
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.data.models.RatingUserModel
import com.elberex.rating.deeplinks.RatingParser
import com.elberex.rating.screens.conditions.ConditionsInteractor
import com.elberex.rating.screens.detalization.DetalizationInteractor
import com.elberex.rating.screens.main.RatingMainViewModel
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.testing.firstAfter
import com.elberex.testing.signInAsAnna
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
 * The rating's jobs against the backend stand-in: the leaderboard with its top three, the user's
 * place and the paged rest, switching the rating and its team scope (H1), a user's rating details
 * (H2), the rules (H3), and the rating's links.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class RatingJobsTest {

    companion object {
        init {
            // The user storage needs the device's key store.
            TestKeyStoreProvider.install()
        }
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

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
        // What the router does first: the feature registers its providers
        RatingFeatureHolder.get(object : FeatureDependencies {})
        Unit
    }

    private fun names(users: List<RatingUserModel>) = users.map { it.order to it.name }

    @Test
    fun leaderboardListsMyRatingsAndTheirTopThree() {
        val viewModel = app.provide<RatingMainViewModel>()
        val ratings = firstAfter(viewModel.ratingListFlow) { viewModel.request(null) }
        // A manager gets each rating also for the team alone.
        assertEquals(
            listOf(RatingModel.RatingId(1, false), RatingModel.RatingId(1, true), RatingModel.RatingId(2, false), RatingModel.RatingId(2, true)),
            ratings.map { it.id }
        )
        assertEquals(RatingModel.Type.TEAM, ratings[2].type)

        val top = firstAfter(viewModel.getTopUserRatingFlow()) { viewModel.request(null) }
        assertEquals(listOf(1 to "Ivan Petrov", 2 to "Olga Ivanova", 3 to "Anna Smirnova"), names(top))

        assertTrue(server.calls.contains("GET achievements/ratings/1/users"))
    }

    @Test
    fun theRestOfTheLeaderboardIsPagedTwentyAPlaceAfterThePodium() {
        val viewModel = app.provide<RatingMainViewModel>()
        val pages = firstAfter(viewModel.getUserRatingPageFlow()) { viewModel.request(null) }
        val loaded = runBlocking {
            withTimeout(10_000) {
                pages.take(2).onEach { if (it.page.prev == null) it.request(PagedSource.Request.Next(it.page.items)) }.toList()
            }
        }
        assertEquals((4..23).toList(), loaded[0].page.items.map { it.order })
        assertEquals("Pavel Sidorov", loaded[0].page.items.first().name)
        assertEquals(listOf(24, 25, 26), loaded[1].page.items.map { it.order })
        assertEquals("Kirill Belov", loaded[1].page.items.last().name)
        assertEquals(26, runBlocking { app.provide<RatingRepository>().getUsersCount(1, false) })
    }

    @Test
    fun switchingTheRatingAndTeamScopeIsRemembered() {
        val viewModel = app.provide<RatingMainViewModel>()
        val header = firstAfter(viewModel.getHeaderInfoFlow()) { viewModel.onSelectRating(RatingModel.RatingId(2, true)) }
        assertEquals(RatingModel.RatingId(2, true), header.rating.id)
        assertTrue(header.canChangeRating)
        assertEquals(4, header.userCount)
        assertEquals(RatingModel.RatingId(2, true), app.provide<RatingRepository>().getSelectedRating())
        assertEquals(2, app.provide<KeyValueStore>().getInt(RatingRepository.SELECTED_RATING_ID, -1))

        // The next start opens the remembered rating: its team's top three.
        val top = firstAfter(viewModel.getTopUserRatingFlow()) { viewModel.request(null) }
        assertEquals(listOf(1 to "Olga Ivanova", 2 to "Anna Smirnova", 3 to "Pavel Sidorov"), names(top))

        // The team scope of a rating counts only the team.
        assertEquals(4, runBlocking { app.provide<RatingRepository>().getUsersCount(1, true) })
    }

    @Test
    fun aRatingThatIsGoneIsReportedUnlessTheFirstOneMayBeShown() {
        val viewModel = app.provide<RatingMainViewModel>()
        val error = firstAfter(viewModel.errorFlow) { viewModel.request(RatingModel.RatingId(99, false), showFirstAvailable = false) }
        assertEquals(RatingMainViewModel.ErrorCodes.RATING_UNAVAILABLE, (error as CodeException).code)

        val shown = firstAfter(viewModel.getHeaderInfoFlow()) { viewModel.request(RatingModel.RatingId(99, false)) }
        assertEquals(RatingModel.RatingId(1, false), shown.rating.id)
    }

    @Test
    fun rulesOfARatingAreShownAndAMissingOneGivesNoText() = runBlocking {
        val interactor = ConditionsInteractor()
        assertTrue(interactor.getConditions(1).startsWith("## Sales leaders"))
        assertEquals("", interactor.getConditions(99))
        val viewModel = app.provide<RatingMainViewModel>()
        assertEquals(interactor.getConditions(1), firstAfter(viewModel.conditionsFlow) { viewModel.request(null) })
    }

    @Test
    fun myRatingDetailsShowBadgesKpiAndMaterialsAndCountTheNewBadges() {
        val interactor = app.provide<DetalizationInteractor>()
        val details = interactor.getRatingBadgeUser(1, false, 1).blockingGet()
        val header = details.left
        assertEquals("Anna Smirnova", header.name)
        assertEquals(3, header.order)
        assertEquals(350, header.points)
        assertTrue(header.isCurrentUser)
        // Awarded badges first (the newest first), then the ones still to get.
        assertEquals(listOf(3, 1, 2, 4), header.rewardsBean.badgesData.map { it.get(IdComponent::class.java)?.id })
        assertEquals(
            listOf("Achievements" to 50, "Discipline" to -10),
            header.rewardsBean.categoriesData.map { it.get(CategoryComponent::class.java)?.category to it.get(PointsComponent::class.java)?.points }
        )
        val (kpiGroup, kpi) = header.kpi.entries.single()
        assertTrue(kpiGroup.data.containsKey(IsGroupComponent::class.java))
        assertEquals(150, kpiGroup.get(PointsComponent::class.java)?.points)
        assertEquals(2, kpi.size)
        // Groups without materials are left out; tests and surveys open in their own module.
        val materials = details.right
        assertEquals(listOf("Evaluations", "Learning"), materials.keys.map { it.title })
        val test = materials.values.first().first()
        assertEquals("tests", (test.type as RatingMaterialModel.Type.Content).type)
        assertTrue(materials.values.last().single().type is RatingMaterialModel.Type.Material)
        assertEquals(1, app.provide<KeyValueStore>().getInt("rewards_item_new_count", -1))

        // Someone else's details don't touch my count of new badges.
        val ivan = interactor.getRatingBadgeUser(1, false, 3).blockingGet().left
        assertFalse(ivan.isCurrentUser)
        assertEquals(1, ivan.order)
        assertEquals(1, app.provide<KeyValueStore>().getInt("rewards_item_new_count", -1))
    }

    @Test
    fun ratingLinksOpenARatingAUsersDetailsOrABadge() {
        val parser = RatingParser()
        val user = parser.parse(Deeplink("https://learn.example.com/2?user_id=3"))
        assertEquals(2, user.ratingId)
        assertEquals(3, user.userId)

        val badge = parser.parse(Deeplink("https://learn.example.com/badges/7?user_id=1"))
        assertEquals(7, badge.badgeId)
        assertNull(badge.ratingId)

        val mine = parser.parse(Deeplink("https://learn.example.com/?user_id=1"))
        assertNull(mine.ratingId)
        assertEquals(1, mine.userId)
    }
}
