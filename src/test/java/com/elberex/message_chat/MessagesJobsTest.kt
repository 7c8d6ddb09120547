package com.elberex.message_chat

import android.os.Looper
import com.elberex.core.app.BaseApp
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ParentDataComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.data.user.UserTable
import com.elberex.core.parser.Deeplink
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.services.CodeException
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.deeplinks.MessagesParser
import com.elberex.message_chat.deeplinks.WebUrlConsts
import com.elberex.message_chat.screens.contact_us_write.ContactUsWriteInteractor
import com.elberex.message_chat.screens.messages.MessageListViewModel
import com.elberex.message_chat.screens.messages.article.MessageArticleViewModel
import com.elberex.message_chat.screens.messages.comments.MessagesCommentsInteractor
import com.elberex.message_chat.screens.news_feed.NewsFeedInteractor
import com.elberex.message_chat.screens.news_feed.adapter.NewsDisplayItem
import com.elberex.message_chat.screens.news_feed.comments.FeedCommentsInteractor
import com.elberex.message_chat.screens.news_feed.data.NewsBody
import com.elberex.message_chat.screens.news_feed.data.NewsItemSettings
import com.elberex.message_chat.screens.news_feed.data.Survey
import com.elberex.message_chat.screens.news_feed.data.SurveyItem
import com.elberex.message_chat.screens.news_feed.news_edit.NewsEditInteractor
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.testing.signInAsAnna
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The messages module's jobs against the backend stand-in: company messages with tags, read marks
 * and likes (N1), a message opened as an article with its comments (N2), the news feed with
 * surveys, likes and comments (N3), writing, editing and removing posts (N4), contact us (N5) and
 * blocking messages (N6), and the links that open the module's tabs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class MessagesJobsTest {

    companion object {
        init {
            TestKeyStoreProvider.install()
        }
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    @Before
    fun signIn() = runBlocking {
        app.assembly.addDependencyContainer(MessagesTestBindings(app))
        signInAsAnna(app)
        app.provide<UserStorage>().saveUser(UserTable().apply {
            id = 1
            firstName = "Anna"
            userType = 1
        })
        // What the router does first: the feature's stores join the assembly.
        app.provide<MessagesFeatureApi>()
        Unit
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T> waitFor(read: () -> T?): T {
        repeat(200) {
            idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun messagesArePagedWithTagsFilteredReadAndLikedAndKeptForOffline() = runBlocking {
        val model = app.provide<MessageListViewModel>()
        model.request()
        val first = model.pageFlow.first().first()
        assertEquals(listOf(303, 302, 301), first.page.items.map { it.id })
        assertEquals(listOf("HR", "IT"), model.tagsFlow.value.map { it.name })
        val welcome = first.page.items.first { it.id == 301 }
        assertEquals(listOf(TagModel(1, "HR")), welcome.tags)
        assertEquals(1, welcome.comments?.commentCount)
        assertTrue(welcome.isNew)
        // No comments on the VPN message, and it has an article to open
        assertNull(first.page.items.first { it.id == 302 }.comments)
        assertNotNull(first.page.items.first { it.id == 302 }.article)

        model.onTagClick(TagModel(1, "HR"))
        assertEquals(listOf(303, 301), model.pageFlow.first().first().page.items.map { it.id })
        assertEquals(1, model.filterFlow.value.tag?.id)

        model.onMessageReadEvent(301)
        waitFor { server.messages.readBy[301]?.takeIf { 1 in it } }
        assertFalse(app.provide<MessagesProvider>().getObject(301)!!.isNew)

        model.onLikeClick(welcome, true)
        val liked = waitFor { runCatching { model.updateItemFlow.replayCache }.getOrNull(); server.messages.likedBy[301]?.takeIf { 1 in it } }
        assertEquals(setOf(1), liked)

        model.onTagClearClick()
        server.close()
        model.request()
        assertEquals(listOf(303, 302, 301), model.pageFlow.first().first().page.items.map { it.id })
    }

    @Test
    fun openedMessageShowsItsArticleIsLikedAndItsCommentsAreReadAndAnswered() = runBlocking {
        val article = app.provide<MessageArticleViewModel>()
        article.request(7, 302)
        val vpn = waitFor { (article.articleFlow.value as? MessageArticleViewModel.Result.Success)?.message }
        assertEquals("<h1>VPN</h1><p>Use the new profile.</p>", vpn.article?.text)
        article.requestLike(302, true)
        waitFor { (article.articleFlow.value as? MessageArticleViewModel.Result.Success)?.message?.takeIf { it.likes.isLiked } }
        assertEquals(setOf(1), server.messages.likedBy[302])

        val comments = MessagesCommentsInteractor()
        val (rows, paging) = comments.getComments("message", 301, 0, null)
        assertEquals(1, paging.totalCount)
        assertTrue(rows.single().contains(IsNewComponent))
        assertEquals("other", (rows.single().data[TypeStringComponent::class.java] as TypeStringComponent).type)
        comments.sendComment("message", 301, 901, "Me too")
        comments.sendIsNew("message", 301, listOf(901))
        val after = comments.getComments("message", 301, 0, null).first
        assertFalse(after[0].contains(IsNewComponent))
        assertEquals("Me too", (after[1].data[DescriptionComponent::class.java] as DescriptionComponent).description)
        assertEquals(901, (after[1].data[ParentDataComponent::class.java] as ParentDataComponent).parentId)
        try {
            comments.sendComment("message", 301, -1, " ")
            fail("an empty comment is refused")
        } catch (e: CodeException) {
            assertEquals("The comment is empty", e.message)
        }
    }

    @Test
    fun feedPostsAreReadVotedLikedWatchedAndCommented() = runBlocking {
        val feed = app.provide<NewsFeedInteractor>()
        val page = feed.getNews(null, 1).blockingGet().success
        assertEquals(listOf(42, 41), page.news.map { it.id })
        assertEquals(1, page.meta.pagesCount)
        val lunch = page.news.first { it.id == 41 }
        val item = NewsDisplayItem(lunch.id, lunch.owner, lunch.body, false, lunch.isNew, lunch.createdAt,
            lunch.updatedAt, lunch.editedAt, lunch.views, lunch.likes, lunch.isLiked, lunch.comments, lunch.newComments)
        assertTrue(item.hasSurvey && item.hasText && !item.hasImage && !item.isSurveyAnswered)

        val voted = feed.sendSurveyResult(41, 1).blockingGet().success
        item.body = voted.body
        item.updateFields()
        assertTrue(item.isSurveyAnswered)
        assertEquals(listOf(3, 0), voted.body.survey!!.answers.map { it.count })

        feed.toggleLike(41).blockingGet()
        assertEquals(setOf(1), server.messages.posts[41]!!.likedBy)
        feed.sendNotNew(setOf(41, 42)).blockingGet()
        assertFalse(feed.getItem(42).blockingGet().success.isNew)

        val comments = FeedCommentsInteractor()
        assertEquals("Sounds good", (comments.getComments("feed", 41, null, null).first.single()
            .data[DescriptionComponent::class.java] as DescriptionComponent).description)
        comments.sendComment("feed", 41, null, "Count me in")
        val rows = comments.getComments("feed", 41, null, null).first
        assertEquals(listOf("Sounds good", "Count me in"), rows.map { (it.data[DescriptionComponent::class.java] as DescriptionComponent).description })
        assertEquals("self", (rows[1].data[TypeStringComponent::class.java] as TypeStringComponent).type)
    }

    @Test
    fun managerWritesEditsAndRemovesOwnPostsOnly() = runBlocking {
        val edit = app.provide<NewsEditInteractor>()
        val created = edit.publishNew(NewsBody("<p>Hello team</p>", mutableListOf(),
            Survey("Pizza?", listOf(SurveyItem("Yes"), SurveyItem("No"))), mutableListOf(),
            NewsItemSettings(commentsEnabled = true, sharedToUnderlyingManagers = false))).blockingGet().success
        assertEquals(1, created.owner.id)
        assertEquals("Pizza?", server.messages.posts[created.id]!!.body.getAsJsonObject("survey")["question"].asString)

        val edited = edit.updateItem(created.id, NewsBody("<p>Hello all</p>", null, null, null)).blockingGet().success
        assertEquals("<p>Hello all</p>", edited.body.text)
        assertEquals(422, edit.updateItem(created.id, NewsBody("", null, null, null)).blockingGet().error.code)

        val feed = app.provide<NewsFeedInteractor>()
        assertTrue(feed.isUserBoss())
        // Someone else's post can't be removed
        assertEquals(403, feed.removeItem(42).blockingGet().error.code)
        assertEquals(1, feed.removeItem(created.id).blockingGet().success)
        assertNull(server.messages.posts[created.id])
    }

    @Test
    fun contactUsSendsSubjectTextAndWhoWrites() = runBlocking {
        app.provide<ConfigurationManager>().updateConfiguration(1)
        val write = app.provide<ContactUsWriteInteractor>()
        assertEquals(1, write.sendFeedback(" Other ", " The app is great ").blockingGet().success)
        val sent = server.messages.feedback.single()
        assertEquals("Other", sent.subject)
        assertEquals("The app is great", sent.body)
        assertTrue(sent.info, sent.info.contains("company_name [1] Northwind Learning"))
        assertTrue(sent.info, sent.info.contains("role manager"))
        assertEquals(422, write.sendFeedback("Other", "  ").blockingGet().error.code)
    }

    @Test
    fun blockingMessageStaysUntilUnblocked() = runBlocking {
        server.messages.block(303, 1)
        val model = app.provide<MessageListViewModel>()
        model.request()
        model.pageFlow.first().first()
        val store = app.provide<MessagesProvider>()
        assertTrue(store.getObject(303)!!.isBlocked)

        val api = app.provide<MessagesApiService>()
        assertEquals(0, api.unblockMessage(303).success.isBlocked)
        store.unblockMessage(303)
        assertFalse(store.getObject(303)!!.isBlocked)
        assertEquals(0, api.getMessage(303).success.isBlocked)
    }

    @Test
    fun linksOpenTheTabPostAndComment() {
        val feed = MessagesParser().parse(Deeplink("https://learn.example.com/feed/41/comments/9"))
        assertEquals(WebUrlConsts.Tab.FEED, feed.tab)
        assertEquals(41, feed.postId)
        assertEquals(9, feed.commentId)
        val message = MessagesParser().parse(Deeplink("https://learn.example.com/news/301"))
        assertEquals(WebUrlConsts.Tab.MESSAGES, message.tab)
        assertEquals(301, message.postId)
        assertNull(message.commentId)
        assertEquals(WebUrlConsts.Tab.CONTACTS, MessagesParser().parse(Deeplink("https://learn.example.com/contacts")).tab)
    }
}
