package com.elberex.message_chat.screens.news_feed.comments

import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.screens.comments.CommentsPresenter
import com.elberex.core.screens.comments.CommentsView
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.Screen

/** The comments of a feed post. */
class FeedCommentsScreen : Screen<RouterWrapper, CommentsPresenter, CommentsView, FeedCommentsInteractor, CommentsArguments>(
    CommentsPresenter(),
    CommentsView(),
    FeedCommentsInteractor()
)
