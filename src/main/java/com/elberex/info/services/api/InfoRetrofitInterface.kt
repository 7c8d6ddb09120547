/*
 * Declares the Retrofit endpoints of the knowledge base in two styles. Methods that return Call
 * leave it to the caller to execute or enqueue the request, and to read the body and status code.
 * Suspend methods return the decoded body directly, and Retrofit throws HttpException on a non-2xx
 * answer. The paged endpoints take a JSON filter body plus the page and per_page query parameters.
 */
package com.elberex.info.services.api

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.BaseMetaElberexBean
import com.elberex.info.data.requests.GetAllInfoRequestDto
import com.elberex.info.data.requests.GetInfoByIdRequestDto
import com.elberex.info.data.requests.GetInfoUpdatesRequestDto
import com.elberex.info.data.requests.InfoSendViewedRequestDto
import com.elberex.info.data.requests.get.CatalogResponseDto
import com.elberex.info.data.requests.get.MaterialResponseDto
import com.elberex.info.data.requests.get.SubCategoriesResponseDto
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The knowledge base API (paths relative to the base url).
 */
interface InfoRetrofitInterface {

    /**
     * Returns the whole knowledge base in one answer; the caller runs it with execute().
     */
    @GET("infos")
    fun getInfo(): Call<GetAllInfoRequestDto>

    /**
     * The updates answer has its own type, GetInfoUpdatesRequestDto.
     */
    @GET("infos/updates")
    fun getUpdatesInfo(): Call<GetInfoUpdatesRequestDto>

    /**
     * Uses the same path as getInfoByIds, but as a suspend call whose body comes back directly.
     */
    @POST("infos/by-ids")
    suspend fun getAllInfoByIds(@Body filters: JsonObject): GetInfoByIdRequestDto

    /**
     * The Call form of the same request; a failed status gives a null body instead of an
     * exception.
     */
    @POST("infos/by-ids")
    fun getInfoByIds(@Body filters: JsonObject): Call<GetInfoByIdRequestDto>

    /**
     * The params object is built by the caller; its shape is set by that caller.
     */
    @POST("infos/views")
    suspend fun sendInfoViews(@Body params: JsonObject): InfoSendViewedRequestDto

    /**
     * Only the status of the answer's generic bean is typed here.
     */
    @POST("infos/clear-is-new")
    suspend fun sendIsNew(@Body params: JsonObject): BaseElberexBean<Int, Any>

    /**
     * The page numbers and per_page are passed as query parameters.
     */
    @POST("infos/categories")
    suspend fun getCatalogs(
        @Body filters: JsonObject,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): BaseMetaElberexBean<CatalogResponseDto, Any>

    /**
     * Answers with a meta part that carries paging data beside the list.
     */
    @POST("infos/subcategories")
    suspend fun getSubcategories(
        @Body filters: JsonObject,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): BaseMetaElberexBean<SubCategoriesResponseDto, Any>

    /**
     * Uses the same request shape as getSubcategories, at the "/all" path.
     */
    @POST("infos/subcategories/all")
    suspend fun getAllSubcategories(
        @Body filters: JsonObject,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): BaseMetaElberexBean<SubCategoriesResponseDto, Any>

    /**
     * Materials are filtered by the JSON body and paged like the others.
     */
    @POST("infos/materials")
    suspend fun getMaterials(
        @Body filters: JsonObject,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): BaseMetaElberexBean<MaterialResponseDto, Any>
}
