/*
 * Builds navigation for the gift store on top of BaseRouter. start queues screens into a buffer:
 * the home screen always goes first, then, if a deeplink parses to a known action with an id, an
 * order-details or product-details screen is queued on top. The other methods open single screens,
 * either pushing with forward, swapping the current screen with replace, or resetting the stack
 * with setRoot.
 */
package com.elberex.gift_store

import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.gift_store.deeplinks.GiftStoreParser
import com.elberex.gift_store.deeplinks.WebUrlConsts
import com.elberex.gift_store.screens.cart.CartScreen
import com.elberex.gift_store.screens.conditions.ConditionsAndroidScreen
import com.elberex.gift_store.screens.details.ProductDetailsScreen
import com.elberex.gift_store.screens.details.ShopDetailsArguments
import com.elberex.gift_store.screens.main.GiftsScreen
import com.elberex.gift_store.screens.order_details.OrderDetailsArgument
import com.elberex.gift_store.screens.order_details.OrderDetailsScreen
import com.elberex.gift_store.screens.orders.OrdersScreen
import com.elberex.gift_store.screens.orders_empty.OrdersEmptyScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.routing.ScreenRouterState
import javax.inject.Inject

class GiftStoreRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) :
    BaseRouter(router) {

    private val parser = GiftStoreParser()

    override fun start(deeplink: Deeplink?) {
        // data is null when no deeplink was given or parsing yields nothing.
        val data = deeplink?.let { parser.parse(it) }
        val router = this

        // The home screen is buffered before any deep-linked screen, so that screen opens above
        // it; with no parsed data start stops after this.
        addScreenToBuffer { router.startHomeScreen() }
        data ?: return

        // A missing id ends start here, leaving only the home screen queued.
        val id = data.id?.toInt() ?: return
        // Actions other than ORDERS and STORE queue nothing beyond home.
        when (data.action) {
            WebUrlConsts.Action.ORDERS -> addScreenToBuffer {
                router.startOrderDetailsScreen(id)
            }
            WebUrlConsts.Action.STORE -> addScreenToBuffer {
                router.startDetailsScreen(id = id)
            }
        }
    }
    private fun startHomeScreen() {
        setRoot(GiftsScreen::class.java)
    }

    /**
     * title defaults to null, which is how start calls it from a deeplink.
     */
    fun startDetailsScreen(title: String? = null, id: Int) {
        forward(ProductDetailsScreen::class.java, ShopDetailsArguments(title, id))
    }

    fun startConditionScreen() {
        forward(ConditionsAndroidScreen::class.java)
    }

    fun startCartScreen() {
        forward(CartScreen::class.java)
    }

    fun startOrdersScreen() {
        forward(OrdersScreen::class.java)
    }

    fun startOrderDetailsScreen(orderId: Int) {
        forward(OrderDetailsScreen::class.java, OrderDetailsArgument(orderId))
    }

    fun startOrdersEmptyScreen() {
        // Uses replace instead of forward, so this screen takes the place of the current one
        // rather than stacking on it.
        replace(OrdersEmptyScreen::class.java)
    }

    /**
     * Returns null, so this router supplies no ScreenRouterState.
     */
    override fun createState(): ScreenRouterState? = null
}
