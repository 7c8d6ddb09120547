/*
 * Retrofit interface for the complaints endpoint. The POST sends a JSON body, and the GET lists
 * reports filtered by type and type_id. Both are suspend calls whose reply carries success and
 * error parts in a BaseElberexBean.
 */
package com.elberex.complain.data

import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's reports on user content.
 */
internal interface ComplainApi {

    @POST("complaints")
    @Headers("Content-Type: application/json")
    suspend fun addComplain(@Body body: JsonObject): BaseElberexBean<Any?, Any?>

    @GET("complaints")
    suspend fun getComplains(
        @Query("type") type: String,
        @Query("type_id") typeId: Int
    ): BaseElberexBean<List<ComplainDto>?, Any?>

    class ComplainDto(val messageId: Int, val messageType: String?)
}
