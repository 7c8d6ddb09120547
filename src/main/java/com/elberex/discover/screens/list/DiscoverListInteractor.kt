/*
 * Supplies the discover list's data operations. Favorite toggles go to the favorites service,
 * likes go to the discover API, and connectivity is read from the network state provider. The tag
 * list is derived locally from items already loaded. Each service is resolved lazily from the app
 * assembly on first use.
 */
package com.elberex.discover.screens.list

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.TagsComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.discoverFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.discover.services.DiscoverRetrofitService
import com.elberex.screens.types.base.interactor.Interactor

class DiscoverListInteractor : Interactor() {

    private val apiService by lazy { BaseApp.application.assembly.getInstance(DiscoverRetrofitService::class.java) }
    private val networkStateProvider by lazy { BaseApp.application.assembly.getInstance(NetworkStateProvider::class.java) }
    private val favoritesService by lazy { BaseApp.application.assembly.getInstance(FavoritesService::class.java) }

    suspend fun setIsFavorite(
        id: Int,
        name: String?,
        image: Image?,
        categoryId: Int,
        isFavorite: Boolean
    ) {
        favoritesService.updateFavorite(discoverFavorite(id, name, image, categoryId, isFavorite))
    }

    suspend fun setIsLiked(id: Int, isLiked: Boolean) {
        apiService.setLike(id, isLiked)
    }

    // One entry per distinct tag, ordered by how many items carry it
    fun getTags(items: List<ComponentData>): List<ComponentData> {
        // Items without a TagsComponent contribute nothing. For example, tags [a, b] and [a] give
        // {a=2, b=1}.
        val tags = items
            .flatMap<ComponentData, String> { it[TagsComponent::class.java]?.tags ?: emptyList() }
            .groupBy { it }
            .mapValues { it.value.size }
        // Ids start at 1 and follow the map's order, which groupBy keeps as first appearance. So
        // "a" gets id 1 and order 2, and "b" gets id 2 and order 1.
        var id = 1
        return tags.map { tag ->
            ComponentData {
                +IdComponent(id++)
                +OrderComponent(tag.value)
                +TitleComponent(tag.key)
            }
        }
    }

    fun isOnline() = networkStateProvider.isConnected()

}
