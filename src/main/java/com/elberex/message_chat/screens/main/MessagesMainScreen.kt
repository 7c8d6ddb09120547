/*
 * Builds the messages module's pager home. It titles the toolbar from the module's description and
 * shows the menu icon. It then sets three tabs (messages, feed, contacts) and switches to the one
 * the arguments name.
 */
package com.elberex.message_chat.screens.main

import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.showMenuIcon
import com.elberex.core.module.ElberexModule
import com.elberex.core.view.ElberexToolbar
import com.elberex.message_chat.R
import com.elberex.message_chat.screens.contact_us.MessagesSupportScreen
import com.elberex.message_chat.screens.messages.MessageListScreen
import com.elberex.message_chat.screens.news_feed.NewsFeedScreen

/**
 * The messages module's home: the company messages, the news feed and contact us, as tabs; the
 * arguments pick the tab shown first.
 */
class MessagesMainScreen : ElberexPagerScreen() {

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        // The title is null when the module is not an ElberexModule.
        toolbar.title = (module as? ElberexModule<*, *>)?.description?.title
        showMenuIcon(toolbar)
        // The tabs must exist before showTab below can pick one of them.
        setTabs(
            listOf(
                createTab(context.getString(R.string.messages_notifications_tab_name), MessageListScreen::class.java),
                createTab(context.getString(R.string.messages_newsfeed_tab_name), NewsFeedScreen::class.java),
                createTab(context.getString(R.string.messages_contacts_tab_name), MessagesSupportScreen::class.java)
            )
        )
        // Only 2 and 3 switch the tab; 1, any other value or arguments of another type leave the
        // pager as setTabs left it.
        when ((arguments as? MessagesArguments)?.tab) {
            2 -> showTab(NewsFeedScreen::class.java)
            3 -> showTab(MessagesSupportScreen::class.java)
        }
    }
}
