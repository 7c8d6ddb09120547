/*
 * Builds link strings for the messages screens from tab, message id and comment id. The app form
 * appends segments to a url passed in, while the web form starts from webLink under a messages
 * segment and uses different segment names.
 */
package com.elberex.message_chat.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

class MessagesFormatter : RouterFormatter<MessagesFormatterArguments>() {

    override fun formatArguments(data: MessagesFormatterArguments, url: Url): String {
        when (data.tab) {
            WebUrlConsts.Tab.MESSAGES -> url.addPathSegment("news")
            WebUrlConsts.Tab.FEED -> url.addPathSegment("feed")
            WebUrlConsts.Tab.CONTACTS -> url.addPathSegment("contacts")
        }
        // The comment id only counts when a message id is present. For example, FEED with
        // messageId 5 and commentId 9 appends feed/5/comments/9, while commentId 9 without a
        // messageId appends just feed.
        data.messageId?.let {
            url.addPathSegment(it.toString())
            data.commentId?.let { commentId ->
                url.addPathSegments("comments", commentId.toString())
            }
        }

        return url.stringUrl
    }

    override fun formatWebUrl(data: MessagesFormatterArguments): String {
        val url = Url(webLink)
        url.addPathSegment("messages")

        when (data.tab) {
            WebUrlConsts.Tab.MESSAGES -> {
                // The web path for a message carries the id with a -link suffix instead of news,
                // so messageId 42 yields messages/42-link. Comment ids are never part of the web
                // form.
                if (data.messageId == null) {
                    url.addPathSegment("news")
                } else {
                    url.addPathSegment("${data.messageId}-link")
                }
            }
            WebUrlConsts.Tab.FEED -> url.addPathSegment("feed")
            // The contacts tab maps to support on the web, whereas formatArguments writes contacts
            // for the same tab.
            WebUrlConsts.Tab.CONTACTS -> url.addPathSegment("support")
        }

        return url.stringUrl
    }
}
