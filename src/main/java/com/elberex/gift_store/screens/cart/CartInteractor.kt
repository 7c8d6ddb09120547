/*
 * Reaches the cart through the store API. Each call checks the connection and unwraps the answer
 * with successOrThrow. It then stores the answer's points, cart count and new-orders flag in
 * userStorage, and maps the gifts to components. createOrder reads the cart once more, after
 * ordering, to refresh that state.
 */
package com.elberex.gift_store.screens.cart

import com.elberex.core.data.ComponentData
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.gift_store.data.GiftStoreApiService
import com.elberex.gift_store.data.dtos.ShopListItemsResponseDto
import com.elberex.gift_store.data.dtos.ShopOrderDto
import com.elberex.gift_store.services.ShopItemMapper
import com.elberex.gift_store.services.successOrThrow
import com.elberex.gift_store.services.update
import com.elberex.screens.types.base.interactor.Interactor
import java.net.UnknownHostException

/**
 * The cart: its gifts, their counts, removing them and ordering them for points.
 */
class CartInteractor : Interactor() {

    private val apiService by lazy { CartInteractorGiftStoreApiService() as GiftStoreApiService }
    private val networkStateProvider by lazy { CartInteractorNetworkStateProvider() as NetworkStateProvider }
    val stringProvider by lazy { CartInteractorGiftStoreStringProvider() }
    val userStorage by lazy { CartInteractorShopUserStorage() }
    private val mapper = ShopItemMapper(true)

    /** The cart's gifts and their total price. */
    class Cart(val items: List<ComponentData>, val totalPrice: Long)

    fun isOnline() = networkStateProvider.isConnected()

    suspend fun getCart(): Cart = request { apiService.getCart().successOrThrow() }

    suspend fun setCount(id: Int, count: Int): Cart =
        request { apiService.setCartItemCount(id, count).successOrThrow() }

    suspend fun add(id: Int, count: Int): Cart = request { apiService.addToCart(id, count).successOrThrow() }

    suspend fun remove(id: Int): Cart = request { apiService.removeFromCart(id).successOrThrow() }

    suspend fun createOrder(): ShopOrderDto {
        // An offline device throws before any request is made.
        if (!isOnline()) throw UnknownHostException()
        val order = apiService.createOrder().successOrThrow()
        // The order answer carries no store state: the emptied cart gives the points left.
        userStorage.update(apiService.getCart().successOrThrow())
        return order
    }

    /**
     * Used by every cart call, so userStorage is updated before the presenter reads points. The
     * total is the server's value, or else the sum of price × amount with missing values as 0. For
     * example, (100 × 2) + (50 × null) = 200.
     */
    private suspend fun request(call: suspend () -> ShopListItemsResponseDto): Cart {
        if (!isOnline()) throw UnknownHostException()
        val response = call()
        userStorage.update(response)
        val items = response.items.orEmpty()
        return Cart(
            items.map { mapper.map(it) },
            response.totalPrice ?: items.fold(0L) { sum, item -> sum + (item.price ?: 0) * (item.amount ?: 0) }
        )
    }
}
