package com.elberex.message_chat.screens.main

import com.elberex.screens.ScreenArguments

/**
 * Which tab the messages module opens on (1 messages, 2 feed, 3 contacts) and, for the messages
 * tab, the post a link pointed at.
 */
class MessagesArguments(
    val tab: Int = 1,
    val postId: Int? = null
) : ScreenArguments
