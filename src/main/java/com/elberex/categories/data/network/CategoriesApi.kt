/*
 * Retrofit interface for the paged categories endpoint.
 */
package com.elberex.categories.data.network

import com.elberex.common_api.data.network.MetaDto
import com.elberex.common_api.data.network.ResponseDto
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The categories of a module's content of one type (e.g. "learning_items").
 */
interface CategoriesApi {

    /**
     * Sends module_id, type and page as query parameters; the body comes wrapped in ResponseDto.
     */
    @GET("categories")
    suspend fun getCategories(
        @Query("module_id")
        moduleId: Int,
        @Query("type")
        type: String,
        @Query("page")
        page: Int,
    ): ResponseDto<CategoriesResponseDto>

    /**
     * Both fields may be null; meta carries the paging data.
     */
    class CategoriesResponseDto(
        val categories: List<CategoryDto>?,
        val meta: MetaDto?,
    )

    /**
     * Every field is nullable, and the repository stores a missing id or order as 0 and a missing
     * name as an empty string.
     */
    class CategoryDto(
        val id: Int?,
        val name: String?,
        val order: Int?,
    )
}
