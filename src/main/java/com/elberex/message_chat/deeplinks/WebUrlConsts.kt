package com.elberex.message_chat.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/** The path segments of messages links and the tabs of the messages screen. */
object WebUrlConsts : BaseWebUrlConsts() {

    const val SEGMENT_NEWS = "news"
    const val SEGMENT_FEED = "feed"
    const val SEGMENT_CONTACTS = "contacts"
    const val SEGMENT_COMMENTS = "comments"

    /** The public web segment of the contacts tab. */
    const val WEB_SEGMENT_SUPPORT = "support"

    enum class Tab {
        MESSAGES,
        FEED,
        CONTACTS
    }
}
