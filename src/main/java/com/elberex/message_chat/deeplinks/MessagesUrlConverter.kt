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
        // Url.like matches the start of the path, so the longer paths come first.
        when {
            // A module link ("/messages/{moduleId}/news", as MessagesFormatter.format writes for a
            // message push) is no public page: the base class's module-link fallback opens it.
            url.like("/$MESSAGES/{int}/{any}") -> return null
            url.like("/$MESSAGES/${WebUrlConsts.SEGMENT_NEWS}") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_NEWS)
            // The app's ClearSlugLinkMapper has already made "/messages/{id}-link" "/messages/{id}".
            url.like("/$MESSAGES/{int}") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_NEWS, second!!)
            url.like("/$MESSAGES/${WebUrlConsts.SEGMENT_FEED}") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_FEED)
            url.like("/$MESSAGES/${WebUrlConsts.WEB_SEGMENT_SUPPORT}") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_CONTACTS)
            url.like("/$MESSAGES") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_NEWS)
            else -> return null
        }
        if (state != ApplicationState.KILLED_APP) newUrl.addQuery(if (second?.toIntOrNull() != null) WebUrlConsts.QUERY_IS_SINGLE_SCREEN else WebUrlConsts.QUERY_CLEAR_STACK, true)
        return newUrl
    }
}
