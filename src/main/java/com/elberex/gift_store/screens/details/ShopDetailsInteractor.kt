/*
 * Fetches one gift and adds gifts to the cart through the store API. Both calls throw
 * UnknownHostException when there is no connection, and each response updates the user's points,
 * cart count and new-orders flag in userStorage. Favorite state is read from and written to the
 * local favorites service.
 */
package com.elberex.gift_store.screens.details

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.getModuleConfiguration
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.gift_store.data.dtos.ShopItemDto
import com.elberex.gift_store.services.successOrThrow
import com.elberex.gift_store.services.update
import com.elberex.screens.types.base.interactor.Interactor
import java.net.UnknownHostException

/**
 * A gift of the store, putting it into the cart and marking it as favorite.
 */
class ShopDetailsInteractor : Interactor() {

    private val apiService by lazy { GiftStoreApiServiceProvider() }
    private val networkStateProvider by lazy { NetworkStateProviderSource() }
    private val favoritesService by lazy { FavoritesServiceProvider() }
    val userStorage by lazy { ShopUserStorageProvider() }

    fun isOnline() = networkStateProvider.isConnected()

    suspend fun getProduct(id: Int): ShopItemDto {
        if (!isOnline()) throw UnknownHostException()
        val response = apiService.getShopItem(id).successOrThrow()
        // The user state is stored before the item is checked, so it is updated even when the
        // response carries no item. A missing item is then reported with the same
        // UnknownHostException as being offline.
        userStorage.update(response.points, response.cartCount, response.hasNewOrders)
        return response.item ?: throw UnknownHostException()
    }

    /** Adds [count] of the gift to the cart; returns how many of it the cart now holds. */
    suspend fun addToCart(id: Int, count: Int = 1): Int {
        if (!isOnline()) throw UnknownHostException()
        val cart = apiService.addToCart(id, count).successOrThrow()
        userStorage.update(cart)
        // Returns the cart's count for this gift, not the count just added: a cart holding gift 5
        // with amount 3 gives 3. It gives 0 if the gift is absent from the returned cart.
        return cart.items.orEmpty().firstOrNull { it.id == id }?.amount ?: 0
    }

    fun isFavorite(id: Int) = favoritesService.isFavorite(id, FavoriteBean.TYPE_SHOP_PRODUCT)

    fun setFavorite(product: ShopItemDto, isFavorite: Boolean) {
        val module = getModuleConfiguration()
        favoritesService.updateFavorite(FavoriteOfflineBean().apply {
            // A product without an id is keyed as 0.
            setId(EntityKey(FavoriteBean.TYPE_SHOP_PRODUCT, product.id ?: 0))
            setFavorite(isFavorite)
            setName(product.name)
            setModuleId(module.id)
            setModuleName(module.title)
            setImage(product.image)
        })
    }
}
