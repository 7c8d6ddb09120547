package com.elberex.message_chat.screens.news_feed

import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The news feed tab of the messages module. */
class NewsFeedScreen @Inject constructor(
    presenter: NewsFeedPresenter,
    view: NewsFeedView,
    interactor: NewsFeedInteractor
) : Screen<MessagesChatAndroidRouter, NewsFeedPresenter, NewsFeedView, NewsFeedInteractor, ScreenArguments>(
    presenter, view, interactor
)
