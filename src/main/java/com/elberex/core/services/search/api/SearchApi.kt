package com.elberex.core.services.search.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.services.search.data.GlobalSearchItemDto
import com.elberex.core.services.search.data.SearchTypesDto
import retrofit2.http.GET
import retrofit2.http.Query

/** The global search of the server: which kinds it searches, and a page of found items of a kind. */
interface SearchApi {

    @GET("search/types")
    suspend fun getTypes(): ResponseDto<SearchTypesDto>

    @GET("search")
    suspend fun search(
        @Query("query") query: String,
        @Query("type") type: String?,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): ResponseDto<List<GlobalSearchItemDto>>
}
