package com.elberex.core.services.favorites.network

import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The user's favorites on the server.
 */
interface FavoritesApi {

    /** All favorites, or those of one type. */
    @GET("favorites")
    suspend fun getFavorites(@Query("type") type: String?): BaseElberexBean<FavoritesResponseDto?, Any?>

    /** Body `{"type", "items": [{"id", "is_favorite": 0|1, "created_at"}], "context"?: {"entity_id", "entity_type"}}`. */
    @POST("favorites/update")
    suspend fun updateFavorites(@Body body: JsonObject): BaseElberexBean<Any?, Any?>
}
