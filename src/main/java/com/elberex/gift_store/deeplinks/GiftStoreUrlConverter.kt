/*
 * Maps public shop paths to the module's internal link. It builds webUrl/type/moduleId, adds the
 * order or gift segment, and adds the clear-stack query while the app is running.
 */
package com.elberex.gift_store.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.BaseWebUrlConsts
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * Rewrites the public store paths into the module's internal links:
 * `/shop`, `/shop/{id}` (a gift), `/shop/orders`, `/shop/orders/{id}` (an order).
 */
class GiftStoreUrlConverter : UrlConverter(SHOP) {

    companion object {
        const val SHOP = "shop"
        const val ORDERS = "orders"
    }

    /**
     * Returns null when no module configuration is set or the path fits none of the four forms.
     * For example, /shop/orders/12 gives .../orders/12, taken from pathSegments[2].
     */
    override fun convert(url: Url, state: ApplicationState): Url? {
        val moduleId = supportConfiguration?.id?.toString() ?: return null
        val newUrl = Url(webUrl).addPathSegments(type, moduleId)
        when {
            url.like("/$SHOP/$ORDERS/{int}") ->
                newUrl.addPathSegments(WebUrlConsts.SEGMENT_ORDERS, url.pathSegments[2])
            url.like("/$SHOP/$ORDERS") -> Unit
            url.like("/$SHOP/{int}") ->
                newUrl.addPathSegments(WebUrlConsts.SEGMENT_STORE, url.pathSegments[1])
            url.like("/$SHOP") -> Unit
            else -> return null
        }
        // Links opened from a killed app get no clear-stack query.
        if (state != ApplicationState.KILLED_APP) {
            newUrl.addQuery(BaseWebUrlConsts.QUERY_CLEAR_STACK, true)
        }
        return newUrl
    }
}
