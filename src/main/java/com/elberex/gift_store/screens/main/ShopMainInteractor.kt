/*
 * Loads the store's gifts a page at a time and maps them into component items. The list and cart
 * responses keep the user's points, cart count and new-orders flag in userStorage. Favorites are
 * toggled locally. Page loading throws UnknownHostException when offline, while the user-state
 * refresh just returns. switchFavorite writes the favorites service and flips IsFavoriteComponent
 * on the item itself, so the caller only has to redraw it.
 */
package com.elberex.gift_store.screens.main

import com.elberex.core.data.ComponentData
import com.elberex.core.getModuleConfiguration
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.data.beans.EntityKey
import com.elberex.gift_store.screens.details.ShopUserStorageProvider
import com.elberex.gift_store.services.ShopItemMapper
import com.elberex.gift_store.services.successOrThrow
import com.elberex.gift_store.services.update
import com.elberex.screens.types.base.interactor.Interactor
import java.net.UnknownHostException

/**
 * The gifts of the store, page by page and sorted, and the user's store state.
 */
class ShopMainInteractor : Interactor() {

    private val apiService by lazy { ShopMainInteractorGiftStoreApiServiceProvider() }
    private val networkStateProvider by lazy { ShopMainInteractorNetworkStateProvider() }
    private val favoritesService by lazy { ShopMainInteractorFavoritesServiceProvider() }
    val userStorage by lazy { ShopUserStorageProvider() }
    private val mapper = ShopItemMapper(true)

    fun isOnline() = networkStateProvider.isConnected()

    /** One page of gifts; the flag tells whether it is the last page. */
    suspend fun getProducts(sort: String, page: Int, limit: Int): Pair<List<ComponentData>, Boolean> {
        if (!isOnline()) throw UnknownHostException()
        val response = apiService.getShopItemList(sort, page, limit).successOrThrow()
        userStorage.update(response.points, response.cartCount, response.hasNewOrders)
        val items = response.items.orEmpty().map { mapper.map(it) }
        // Without meta, the current page counts as the last.
        val pageCount = response.meta?.pageCount ?: page
        // A page is the last when its number reaches the page count or it holds fewer items than
        // the limit. With limit 20, page 2 of 3 holding 20 items is not last, while a page of 12
        // items or page 3 is.
        return items to (page >= pageCount || items.size < limit)
    }

    /** Refreshes the user's store state from the cart. */
    suspend fun refreshUserState() {
        if (!isOnline()) return
        userStorage.update(apiService.getCart().successOrThrow())
    }

    /** Marks or unmarks the gift as favorite; returns the new state. */
    fun switchFavorite(item: ComponentData): Boolean {
        val module = getModuleConfiguration()
        // The new state is the opposite of the current one: an item without the component becomes
        // a favorite.
        val isFavorite = IsFavoriteComponent !in item
        // An item without an id is left unchanged and its current state is returned.
        val id = item.get(IdComponent::class.java)?.id ?: return !isFavorite
        favoritesService.updateFavorite(FavoriteOfflineBean().apply {
            setId(EntityKey(FavoriteBean.TYPE_SHOP_PRODUCT, id))
            setFavorite(isFavorite)
            setName(item.get(TitleComponent::class.java)?.title.orEmpty())
            setModuleId(module.id)
            setModuleName(module.title)
            setImage(item.get(ImageComponent::class.java)?.image)
        })
        if (isFavorite) item += IsFavoriteComponent else item -= IsFavoriteComponent
        return isFavorite
    }
}
