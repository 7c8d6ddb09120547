package com.elberex.message_chat.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * A messages link: the [tab] of the messages screen, a message or feed post in it ([messageId]) and a
 * comment under that post ([commentId]).
 */
class MessagesFormatterArguments(
    moduleId: Int,
    val tab: WebUrlConsts.Tab = WebUrlConsts.Tab.MESSAGES,
    val messageId: Int? = null,
    val commentId: Int? = null
) : RouterFormatterArguments(moduleId)
