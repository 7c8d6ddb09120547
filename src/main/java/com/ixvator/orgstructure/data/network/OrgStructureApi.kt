/*
 * Retrofit endpoints for the org structure: one user by id, a paged user search and paged groups
 * under a root, each wrapped in ResponseDto.
 */
package com.ixvator.orgstructure.data.network

import com.elberex.common_api.data.network.ResponseDto

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OrgStructureApi {

    @GET("org-structure/user/{id}")
    suspend fun getUsers(
            @Path("id") id: Int
    ): ResponseDto<OrgStructureUserDto>

    @GET("org-structure/user")
    suspend fun getUsers(
            @Query("query") search: String,
            @Query("page") page: Int
    ): ResponseDto<OrgStructureUserListResponseDto>

    /**
     * Although sent as POST, all three arguments travel as query parameters.
     */
    @POST("org-structure/groups")
    suspend fun getGroupRoute(
            @Query("root_id") rootId: Int,
            @Query("group_id") groupId: Int,
            @Query("page") page: Int
    ): ResponseDto<OrgStructureGroupResponseDto>
}
