/*
 * Routes navigation inside the discover feature on top of the app-wide Router taken from the
 * assembly. For a deeplink whose parsed data has a video id, start queues the home pager, then the
 * material details screen, then the comments screen when a comment id is present. With no
 * deeplink, start queues only the home pager. The other public methods push single screens.
 */
package com.elberex.discover

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.FullImageScreen
import com.elberex.core.screens.FullScreenImageArguments
import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.discover.deeplinks.DiscoverParser
import com.elberex.discover.screens.comments.DiscoverCommentsScreen
import com.elberex.discover.screens.details.DiscoverMaterialDetailsArguments
import com.elberex.discover.screens.details.MaterialDetailsScreen
import com.elberex.discover.screens.pager.DiscoverPagerScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.routing.ScreenRouterState

class DiscoverRouter : BaseRouter(
    BaseApp.getApplication().assembly.getInstance(Router::class.java) as Router<Screen<*, *, *, *, *>>
) {
    private val parser = DiscoverParser()

    fun startMaterialDetailsScreen(materialId: Int = 0, categoryId: Int = 0) {
        forward(MaterialDetailsScreen::class.java, DiscoverMaterialDetailsArguments(materialId = materialId, categoryId = categoryId))
    }

    override fun start(deeplink: Deeplink?) {
        if (deeplink != null) {
            val data = parser.parse(deeplink)
            // Home is queued first so the deeplinked screens sit above the pager root.
            addScreenToBuffer { startHomeScreen() }

            data.videoId?.let {
                // These are lateinit because they are assigned inside the buffered lambda and then
                // reused for both removeStack and forward.
                lateinit var detailsScreenArgs: DiscoverMaterialDetailsArguments
                lateinit var commentsScreenArgs: CommentsArguments
                addScreenToBuffer {
                    detailsScreenArgs = DiscoverMaterialDetailsArguments(materialId = it, categoryId = 0)
                    commentsScreenArgs = CommentsArguments(
                        screenCode = "discover",
                        activityId = it,
                        commentId = data.commentId?.takeIf { id -> id != "-1".toInt() }
                    )
                    // removeStack is given the same screen-and-argument pairs that are forwarded
                    // just below.
                    removeStack(
                        StackItem(MaterialDetailsScreen::class.java, detailsScreenArgs),
                        StackItem(DiscoverCommentsScreen::class.java, commentsScreenArgs)
                    )
                    forward(MaterialDetailsScreen::class.java, detailsScreenArgs)
                    // This checks the raw comment id, so -1 still opens the comments screen, only
                    // with a null commentId.
                    data.commentId?.let {
                        forward(DiscoverCommentsScreen::class.java, commentsScreenArgs)
                    }

                }
            }
        } else addScreenToBuffer { startHomeScreen() }
    }

    fun startHomeScreen() {
        setRoot(DiscoverPagerScreen::class.java)
    }

    fun startImageScreen(image: Image?) {
        // A null image is forwarded with null arguments rather than skipped.
        forward(FullImageScreen::class.java, image?.let {
            FullScreenImageArguments(it)
        })
    }

    fun startCommentsScreen(id: Int?) {
        // A null id likewise forwards the comments screen with null arguments.
        forward(
            DiscoverCommentsScreen::class.java,
            id?.let {
                CommentsArguments(
                    screenCode = "discover",
                    activityId = it
                )
            }
        )
    }

    override fun createState(): ScreenRouterState? {
        return null
    }
}
