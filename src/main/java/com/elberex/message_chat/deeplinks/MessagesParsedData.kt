package com.elberex.message_chat.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

/** What a messages link opens: a tab, a post in it and a comment under the post. */
class MessagesParsedData(
    deeplink: Deeplink,
    val tab: WebUrlConsts.Tab = WebUrlConsts.Tab.MESSAGES,
    val postId: Int? = null,
    val commentId: Int? = null
) : ParsedData(deeplink)
