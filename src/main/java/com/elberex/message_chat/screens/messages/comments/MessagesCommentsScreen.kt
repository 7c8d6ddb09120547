package com.elberex.message_chat.screens.messages.comments

import com.elberex.core.screens.comments.CommentsArguments
import com.elberex.core.screens.comments.CommentsPresenter
import com.elberex.core.screens.comments.CommentsView
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.Screen

/** The comments of a company message. */
class MessagesCommentsScreen : Screen<RouterWrapper, CommentsPresenter, CommentsView, MessagesCommentsInteractor, CommentsArguments>(
    CommentsPresenter(),
    CommentsView(),
    MessagesCommentsInteractor()
)
