package com.elberex.message_chat.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * Rewrites the public pages MessagesFormatter.formatWebUrl writes ("/messages/news",
 * "/messages/{id}-link", "/messages/feed", "/messages/support") into messages module links.
 */
class MessagesUrlConverter : UrlConverter(MESSAGES) {

    companion object {
        const val MESSAGES = "messages"
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        val moduleId = supportConfiguration?.id ?: return null
        val newUrl = Url(webUrl)
        newUrl.addPathSegments(type, moduleId.toString())
        val second = url.pathSegments.getOrNull(1)
        when {
            url.like("/$MESSAGES") || url.like("/$MESSAGES/${WebUrlConsts.SEGMENT_NEWS}") ->
                newUrl.addPathSegments(WebUrlConsts.SEGMENT_NEWS)
            // The app's ClearSlugLinkMapper has already made "/messages/{id}-link" "/messages/{id}".
            url.like("/$MESSAGES/{int}") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_NEWS, second!!)
            url.like("/$MESSAGES/${WebUrlConsts.SEGMENT_FEED}") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_FEED)
            url.like("/$MESSAGES/${WebUrlConsts.WEB_SEGMENT_SUPPORT}") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_CONTACTS)
            else -> return null
        }
        if (state != ApplicationState.KILLED_APP) newUrl.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
        return newUrl
    }
}
