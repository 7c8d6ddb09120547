package com.elberex.discover

import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentsCountComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ParentDataComponent
import com.elberex.core.data.TimeComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.user.UserStorage
import com.elberex.core.data.user.UserTable
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.parser.Deeplink
import com.elberex.core.services.CodeException
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.discover.deeplinks.DiscoverParser
import com.elberex.discover.screens.comments.DiscoverCommentsInteractor
import com.elberex.discover.screens.details.DiscoverMaterialDetailsInteractor
import com.elberex.discover.screens.list.DiscoverListInteractor
import com.elberex.discover.screens.pager.DiscoverPagerInteractor
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.testing.signInAsAnna
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The discover module's jobs against the backend stand-in: the feed in category tabs, kept for
 * offline reading (M1), likes, favorites and counted views (M2), a video's details (M3), its
 * comments (M4), and the links that open them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class DiscoverJobsTest {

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
        app.assembly.addDependencyContainer(DiscoverTestBindings(app))
        signInAsAnna(app)
        app.provide<UserStorage>().saveUser(UserTable().apply {
            id = 1
            firstName = "Anna"
        })
    }

    private fun ComponentData.title() = (data[TitleComponent::class.java] as? TitleComponent)?.title
    private fun ComponentData.id() = (data[IdComponent::class.java] as? IdComponent)?.id
    private fun ComponentData.items() = (data[ListComponent::class.java] as ListComponent).items

    @Test
    fun feedIsShownAsTabsAllFirstThenEachCategoryAndKeptForOfflineReading() = runBlocking {
        val tabs = DiscoverPagerInteractor().getComponents()
        assertEquals(listOf("All", "Onboarding", "Products"), tabs.map { it.title() })
        assertEquals(listOf(11, 12, 21), tabs[0].items().map { it.id() })
        assertEquals(listOf(11, 12), tabs[1].items().map { it.id() })
        val welcome = tabs[0].items().first()
        assertTrue(welcome.contains(IsNewComponent))
        assertEquals("01:35", (welcome.data[TimeComponent::class.java] as TimeComponent).time)
        assertEquals(1, (welcome.data[CommentsCountComponent::class.java] as CommentsCountComponent).newCommentsCount)
        // Commenting is closed on the office video: no comment counter
        assertNull(tabs[1].items()[1].data[CommentsCountComponent::class.java])
        assertEquals("GET discovers", server.calls.last())

        server.close()
        val offline = DiscoverPagerInteractor().getComponents()
        assertEquals(listOf("All", "Onboarding", "Products"), offline.map { it.title() })
        assertEquals(listOf(11, 12, 21), offline[0].items().map { it.id() })
    }

    @Test
    fun likeAndFavoriteAreSentAndTheLikeCounts() = runBlocking {
        val list = DiscoverListInteractor()
        list.setIsLiked(21, true)
        assertEquals(setOf(1), server.discover.likes[21])
        var tour = DiscoverPagerInteractor().getComponents()[0].items().first { it.id() == 21 }
        assertEquals(1, (tour.data[LikeComponent::class.java] as LikeComponent).liked)
        assertEquals(9, (tour.data[LikeComponent::class.java] as LikeComponent).likes)

        list.setIsLiked(21, false)
        tour = DiscoverPagerInteractor().getComponents()[0].items().first { it.id() == 21 }
        assertEquals(0, (tour.data[LikeComponent::class.java] as LikeComponent).liked)
        assertEquals(8, (tour.data[LikeComponent::class.java] as LikeComponent).likes)

        list.setIsFavorite(21, "Product tour", null, 2, true)
        assertTrue(app.provide<FavoritesService>().isFavorite(21, FavoriteBean.TYPE_DISCOVER))
    }

    @Test
    fun openedVideoHasItsQualitiesAndItsViewIsCountedOnce() = runBlocking {
        val details = DiscoverMaterialDetailsInteractor()
        val video = details.getMaterial(11, 1)
        assertEquals("Welcome to the company", video.name)
        assertEquals("http://127.0.0.1/none/welcome_hd.mp4", video.video.hd)
        assertTrue(video.isNew)

        details.sendView(video)
        assertFalse(video.isNew)
        assertEquals(11, video.views)
        assertEquals(setOf(1), server.discover.views[11])
        // The seen mark waits to be sent with the module's new counts
        val pending = app.provide<IsNewEntityRepository>()
            .getPendingEvents(IsNewEntityRepository.EventType.IsNew, listOf(EntityKey("discover", 11)))
        assertEquals(1, pending.size)

        // Counted once: a second opening does not add to the views
        details.sendView(video)
        assertEquals(11, video.views)
        val again = details.getMaterial(11, 1)
        assertEquals(11, again.views)
        assertFalse(again.isNew)

        // Without the server the kept copy opens
        server.close()
        assertEquals("Welcome to the company", details.getMaterial(11, 1).name)
    }

    @Test
    fun commentsAreReadPostedAndMarkedSeen() = runBlocking {
        val comments = DiscoverCommentsInteractor()
        val (page, pagination) = comments.getComments(null, 11, 0, null)
        assertEquals(1, pagination.totalCount)
        val first = page.single()
        assertEquals("Great intro", (first.data[DescriptionComponent::class.java] as DescriptionComponent).description)
        assertTrue(first.contains(IsNewComponent))
        assertEquals("other", (first.data[TypeStringComponent::class.java] as TypeStringComponent).type)

        val id = comments.sendComment(null, 11, 501, "Thanks!").success
        comments.sendIsNew(null, 11, listOf(501))

        val (after, afterPagination) = comments.getComments(null, 11, 0, null)
        assertEquals(2, afterPagination.totalCount)
        assertFalse(after.first().contains(IsNewComponent))
        val mine = after.first { it.id() == id }
        assertEquals("self", (mine.data[TypeStringComponent::class.java] as TypeStringComponent).type)
        assertEquals(501, (mine.data[ParentDataComponent::class.java] as ParentDataComponent).parentId)
    }

    @Test
    fun emptyCommentIsRefusedWithTheServersMessage() = runBlocking {
        try {
            DiscoverCommentsInteractor().sendComment(null, 11, -1, " ")
            fail("an empty comment was accepted")
        } catch (e: CodeException) {
            assertEquals(422, e.code)
            assertEquals("The comment is empty", e.message)
        }
        assertTrue(server.discover.comments.getValue(11).none { it.text.isBlank() })
    }

    @Test
    fun linkNamesTheVideoAndTheComment() {
        val link = DiscoverParser().parse(Deeplink("https://learn.example.com/video/11/comments/501"))
        assertEquals(11, link.videoId)
        assertEquals(501, link.commentId)

        val feed = DiscoverParser().parse(Deeplink("https://learn.example.com/"))
        assertNull(feed.videoId)
        assertNull(feed.commentId)
    }
}
