/*
 * Routes the screens of the messages feature. start takes an optional deeplink, has MessagesParser
 * split it into a tab, post id and comment id, and queues screen setups with addScreenToBuffer.
 * Each setup first sets MessagesMainScreen as root. The companion builds navigation objects:
 * navigate turns the two marker classes into forward transitions and hands any other navigation to
 * BaseRouter. The start* methods push single screens directly.
 */
package com.elberex.message_chat

import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.screens.cropper_screen.CropperAndroidScreen
import com.elberex.core.screens.cropper_screen.CropperScreenArguments
import com.elberex.core.screens.cropper_screen.CropperScreenCallback
import com.elberex.message_chat.deeplinks.MessagesParser
import com.elberex.message_chat.deeplinks.WebUrlConsts
import com.elberex.message_chat.screens.contact_us_write.ContactUsWriteScreen
import com.elberex.message_chat.screens.main.MessagesArguments
import com.elberex.message_chat.screens.main.MessagesMainScreen
import com.elberex.message_chat.screens.messages.article.MessageArticleScreen
import com.elberex.message_chat.screens.messages.comments.MessagesCommentsScreen
import com.elberex.message_chat.screens.news_feed.comments.FeedCommentsScreen
import com.elberex.message_chat.screens.news_feed.news_edit.NewsEditScreen
import com.elberex.message_chat.screens.news_feed.news_edit.NewsEditScreenArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.routing.ScreenRouterState
import javax.inject.Inject

/**
 * Takes the app's generic screen router through injection and hands it to BaseRouter, whose
 * setRoot, forward and addScreenToBuffer this class uses.
 */
class MessagesChatAndroidRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) :
    BaseRouter(router) {

    companion object {

        /**
         * Unlike the other companion builders, this returns a ready ScreenNavigation.Forward, not
         * a LegacyNavigation marker, so the override below does not match it and passes it on to
         * BaseRouter.
         */
        fun toMessageArticleScreen(id: Int): ScreenNavigation.Forward =
            ScreenNavigation.Forward(
                MessageArticleScreen::class.java,
                MessageArticleScreen.Arguments(id) as ScreenArguments
            )

        fun toCommentsScreen(id: Int): ToCommentsScreen = ToCommentsScreen(id)
        fun toSupportScreen(): ToSupportScreen = ToSupportScreen()

        /**
         * Carries only the post id; navigate turns it into MessagesCommentsScreen with the
         * "message" comment type.
         */
        class ToCommentsScreen(val id: Int) : LegacyNavigation()

        /**
         * Carries no data; navigate maps it to startSupportScreen, which this class does not
         * define, so it comes from BaseRouter.
         */
        class ToSupportScreen : LegacyNavigation()
    }

    /**
     * Built per router instance rather than injected, and used only by start.
     */
    private val parser: MessagesParser = MessagesParser()

    override fun createState(): ScreenRouterState? = null

    override fun start(deeplink: Deeplink?) {
        BaseApp.getApplication().assembly.getInstance(
            MessagesFeatureApi::class.java
        )
        // apply returns the non-null deeplink, so the elvis fallback below runs only when there is
        // no deeplink, opening the main screen with no arguments.
        deeplink?.apply {
            val resultArguments = parser.parse(this)
            when (resultArguments.tab) {
                WebUrlConsts.Tab.MESSAGES -> {
                    // Each addScreenToBuffer block is queued on its own, so this root reset comes
                    // before the article block that follows.
                    addScreenToBuffer {
                        startAdminScreen(
                            MessagesArguments(1, resultArguments.postId)
                        )
                    }
                    // With a post id, the article screen opens over the main screen, and if there
                    // is also a comment id the comments screen opens on top of it.
                    resultArguments.postId?.let { newsId ->
                        addScreenToBuffer {
                            navigate(toMessageArticleScreen(newsId))
                            // A comment id of -1 is passed as a null third argument, while any
                            // other value goes through unchanged, e.g. 42 stays 42.
                            resultArguments.commentId?.let {
                                forward(
                                    MessagesCommentsScreen::class.java,
                                    CommentsArguments(
                                        "message",
                                        newsId,
                                        (if (it == "-1".toInt()) null else it)
                                    )
                                )
                            }
                        }
                    }
                }
                WebUrlConsts.Tab.FEED -> addScreenToBuffer {
                    startAdminScreen(MessagesArguments(2))
                    // The feed comments screen opens only when the deeplink has both a post id and
                    // a comment id, and its third argument is null here.
                    resultArguments.postId?.let { newsId ->
                        resultArguments.commentId?.let {
                            forward(FeedCommentsScreen::class.java, CommentsArguments("feed", newsId, null))
                        }
                    }
                }
                // The contacts tab only resets the root and adds no further screens.
                WebUrlConsts.Tab.CONTACTS -> addScreenToBuffer {
                    startAdminScreen(MessagesArguments(3))
                }
            }
        }
            ?: addScreenToBuffer { startAdminScreen() }
    }

    /**
     * Every deeplink branch and the no-deeplink path go through this, so the main screen is the
     * root under any screens they add.
     */
    fun startAdminScreen(arguments: MessagesArguments? = null) {
        setRoot(MessagesMainScreen::class.java, arguments)
    }

    override fun navigate(navigation: Navigation) {
        when (navigation) {
            is Companion.ToCommentsScreen -> forward(
                MessagesCommentsScreen::class.java,
                CommentsArguments("message", navigation.id)
            )
            is Companion.ToSupportScreen -> startSupportScreen()
            else -> super.navigate(navigation)
        }
    }

    fun startContactUsWriteScreen() {
        forward(ContactUsWriteScreen::class.java)
    }

    /**
     * Forwards to the feed comments screen with the "feed" type and newsId only.
     */
    fun startNewsCommetsScreen(newsId: Int, position: Int, hasNewComments: Boolean) {
        forward(
            FeedCommentsScreen::class.java, CommentsArguments(
                "feed", newsId
            )
        )
    }

    /**
     * An itemId of -1 opens the editor without arguments. Any other id passes item and position
     * on, e.g. id 7 at position 3 gives NewsEditScreenArguments(7, 3).
     */
    fun startEditScreen(itemId: Int, position: Int) {
        if (itemId != -1) {
            forward(
                NewsEditScreen::class.java,
                NewsEditScreenArguments(itemId, position)
            )
        } else {
            forward(NewsEditScreen::class.java)
        }
    }

    /**
     * The callback goes to the cropper inside CropperScreenArguments, together with the path and
     * two fixed flags, true then false.
     */
    fun startCropperScreen(path: String, callback: CropperScreenCallback) {
        forward(
            CropperAndroidScreen::class.java, CropperScreenArguments(
                path,
                callback,
                true,
                false
            )
        )
    }

    /**
     * Same target and "message" type as the ToCommentsScreen marker, but pushed directly rather
     * than through navigate.
     */
    fun startMessagesCommentScreen(id: Int) {
        forward(
            MessagesCommentsScreen::class.java,
            CommentsArguments("message", id)
        )
    }
}
