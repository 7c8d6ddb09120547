package com.elberex.gift_store.data

import com.elberex.keyvaluestore.KeyValueStore
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user's store state as last answered by the server: points, gifts in the cart and whether
 * there are new orders. Screens show it at once and refresh it with each answer.
 */
@Singleton
class ShopUserStorage @Inject constructor(private val keyValueStore: KeyValueStore) {

    var points: Int
        get() = keyValueStore.getInt(KEY_POINTS)
        set(value) = keyValueStore.setInt(KEY_POINTS, value)

    var cartCount: Int
        get() = keyValueStore.getInt(KEY_CART_COUNT)
        set(value) = keyValueStore.setInt(KEY_CART_COUNT, value)

    var hasNewOrders: Boolean
        get() = keyValueStore.getBoolean(KEY_HAS_NEW_ORDERS)
        set(value) = keyValueStore.setBoolean(KEY_HAS_NEW_ORDERS, value)

    /** Takes what the answer carries; absent values keep the stored ones. */
    fun update(points: Int?, cartCount: Int?, hasNewOrders: Int?) {
        points?.let { this.points = it }
        cartCount?.let { this.cartCount = it }
        hasNewOrders?.let { this.hasNewOrders = it == 1 }
    }

    companion object {
        private const val KEY_POINTS = "shop_user_points"
        private const val KEY_CART_COUNT = "shop_user_cart_count"
        private const val KEY_HAS_NEW_ORDERS = "shop_user_has_new_orders"
    }
}
