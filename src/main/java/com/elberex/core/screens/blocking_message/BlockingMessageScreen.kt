package com.elberex.core.screens.blocking_message

import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/**
 * The messages that must be read before the app can be used. Back does nothing until they are
 * read ([canGoBack]). Being content, it gets no second blocking screen stacked over it.
 */
class BlockingMessageScreen @Inject constructor(
    presenter: BlockingMessagePresenter,
    view: BlockingMessageView,
    interactor: BlockingMessageInteractor
) : Screen<BaseRouter, BlockingMessagePresenter, BlockingMessageView, BlockingMessageInteractor, ScreenArguments>(presenter, view, interactor),
    ContentScreen {

    var canGoBack: Boolean = false

    override fun onBackPressed(): Boolean = !canGoBack
}
