/*
 * Turns a messages deeplink into MessagesParsedData by reading its segments in order: the tab
 * first, then a post id, then an optional "comments" segment with a comment id.
 */
package com.elberex.message_chat.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

/**
 * Reads the segments MessagesFormatter writes: "(news|feed|contacts)[/{id}[/comments/{id}]]"; no tab
 * segment means the messages tab.
 */
class MessagesParser : LinkParser<MessagesParsedData> {
    override fun parse(deeplink: Deeplink): MessagesParsedData {
        val tab = when (deeplink.nextSegmentOrNull) {
            WebUrlConsts.SEGMENT_FEED -> WebUrlConsts.Tab.FEED
            WebUrlConsts.SEGMENT_CONTACTS -> WebUrlConsts.Tab.CONTACTS
            else -> WebUrlConsts.Tab.MESSAGES
        }
        // A missing or non-numeric segment gives a null post, and with it no comment.
        val postId = deeplink.nextSegmentOrNull?.toIntOrNull()
        val commentId = postId?.let {
            // For example, "feed/12/comments/7" gives FEED, post 12 and comment 7, while
            // "feed/12/likes/7" gives no comment.
            if (deeplink.nextSegmentOrNull == WebUrlConsts.SEGMENT_COMMENTS) deeplink.nextSegmentOrNull?.toIntOrNull() else null
        }
        return MessagesParsedData(deeplink, tab, postId, commentId)
    }
}
