package com.elberex.discover.screens.comments

import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.screens.comments.CommentsPresenter
import com.elberex.core.screens.comments.CommentsView
import com.elberex.screens.Screen
import com.elberex.screens.routing.RouterWrapper

/** The comments of a discover material. */
class DiscoverCommentsScreen : Screen<RouterWrapper, CommentsPresenter, CommentsView, DiscoverCommentsInteractor, CommentsArguments>(
    CommentsPresenter(),
    CommentsView(),
    DiscoverCommentsInteractor()
)
