/*
 * Builds store links from GiftStoreFormatterArguments. formatArguments adds to an internal Url
 * passed in, and formatWebUrl builds the public shop address from webLink.
 */
package com.elberex.gift_store.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.BaseWebUrlConsts
import com.elberex.core.parser.Url

/**
 * Builds the internal link of the store or of one of its gifts.
 */
class GiftStoreFormatter : RouterFormatter<GiftStoreFormatterArguments>() {

    override fun formatArguments(data: GiftStoreFormatterArguments, url: Url): String {
        data.id?.let { url.addPathSegments(WebUrlConsts.SEGMENT_STORE, it.toString()) }
        // isRoot asks to clear the stack, otherwise the store opens as a single screen. For
        // example, id 5 with isRoot false gives store/5 with the single-screen query.
        if (data.isRoot) {
            url.addQuery(BaseWebUrlConsts.QUERY_CLEAR_STACK, true)
        } else {
            url.addQuery(BaseWebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
        }
        return url.stringUrl
    }

    override fun formatWebUrl(data: GiftStoreFormatterArguments): String {
        val url = Url(webLink)
        url.addPathSegments(GiftStoreUrlConverter.SHOP)
        data.id?.let { url.addPathSegments(it.toString()) }
        return url.stringUrl
    }
}
