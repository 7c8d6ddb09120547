/*
 * Builds the news edit screen by passing the injected presenter, view and interactor to the shared
 * Screen base, typed with the chat router and NewsEditScreenArguments, and marks it as a
 * ContentScreen.
 */
package com.elberex.message_chat.screens.news_feed.news_edit

import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

class NewsEditScreen @Inject constructor(
    presenter: NewsEditPresenter,
    view: NewsEditView,
    interactor: NewsEditInteractor
) :
    Screen<
            MessagesChatAndroidRouter,
            NewsEditPresenter,
            NewsEditView,
            NewsEditInteractor,
            NewsEditScreenArguments>(presenter, view, interactor), ContentScreen
