/*
 * Calls the favorites HTTP API through a Retrofit service built from the base URL, OkHttp client
 * and event bus supplied by the app's provider. A read sends the type only if it is one of eleven
 * known values, and sends null otherwise. An update builds a JSON body holding the type, one
 * object for each item and an optional context object.
 */
package com.elberex.core.services.favorites.network

import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.favorites.network.FavoritesSendModel.ContextItem
import com.elberex.core.services.favorites.network.FavoritesSendModel.SendItem
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.toInt
import com.elberex.core.utils.json
import okhttp3.OkHttpClient

internal class FavoritesApiService : RetrofitInteractorService<FavoritesApi>(
    BaseApp.getApplication().provideName<String>(BaseUrl::class.java),
    BaseApp.getApplication().provide<OkHttpClient>(),
    BaseApp.getApplication().provide<AppEventBus>()
) {

    override fun getServiceClass(): Class<FavoritesApi> =
        FavoritesApi::class.java

    /**
     * The type passes through unchanged only when it matches a listed value. For example, "task"
     * is sent as "task", while "course" or null is sent as null.
     */
    suspend fun getFavorites(type: String?): BaseElberexBean<FavoritesResponseDto?, Any?> {
        return retrofitService.getFavorites(
            when (type) {
                "learning_program",
                "info",
                "task",
                "team",
                "test",
                "event",
                "discover",
                "interview",
                "shop_product",
                "info_category",
                "competency_test" -> type
                else -> null

            }
        )
    }

    suspend fun updateFavorites(
        type: String,
        items: List<SendItem>,
        context: ContextItem?
    ) {
        // Body shape: type, then items as objects with id, is_favorite and created_at, then
        // context with entity_id and entity_type.
        retrofitService.updateFavorites(
            json {
                "type" to type
                "items" to items.map {
                    json {
                        "id" to it.id
                        "is_favorite" to it.isFavorite.toInt()
                        "created_at" to it.createdAt
                    }
                }

                // When context is null, let is skipped and the body gets no "context" key at all.
                context?.let {
                    "context" to json {
                        "entity_id" to it.entityId
                        "entity_type" to it.entityType
                    }
                }
            }
        )
    }
}
