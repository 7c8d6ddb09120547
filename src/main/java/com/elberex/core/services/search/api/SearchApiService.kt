/*
 * Wraps the server's materials search. The base class lazily builds SearchRetrofit on the injected
 * base url and client. Each suspend method forwards its arguments to the matching request and
 * returns its ResponseDto unchecked, with one shared instance for the app.
 */
package com.elberex.core.services.search.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.services.search.data.SearchDataDto
import com.elberex.core.services.search.data.SearchGroupDto
import com.elberex.core.services.search.data.SearchItemDto
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.http.GET
import retrofit2.http.Query

/** The materials search of the learning programs: a page of one kind in a module, or everything grouped by module and kind. */
@Singleton
class SearchApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    eventBus: AppEventBus
) : RetrofitInteractorService<SearchApiService.SearchRetrofit>(baseUrl, okHttpClient, eventBus) {

    interface SearchRetrofit {
        /**
         * Retrofit URL-encodes each query value, so the user's raw text can be passed.
         */
        @GET("search/materials")
        suspend fun getMaterialsByQuery(
            @Query("query") query: String,
            @Query("module_id") moduleId: Int,
            @Query("type") type: String,
            @Query("page") page: Int
        ): ResponseDto<SearchDataDto<SearchItemDto>>

        /**
         * No page parameter: one answer holds every module and kind.
         */
        @GET("search/materials/grouped")
        suspend fun getGroupedMaterialsByQuery(@Query("query") query: String): ResponseDto<SearchDataDto<SearchGroupDto>>
    }

    /**
     * Read by the base class when retrofitService is first used.
     */
    override fun getServiceClass(): Class<SearchRetrofit> = SearchRetrofit::class.java

    /**
     * A failed request throws from here, as Retrofit suspend calls do.
     */
    suspend fun getMaterialsByQuery(query: String, moduleId: Int, type: String, page: Int) =
        retrofitService.getMaterialsByQuery(query, moduleId, type, page)

    suspend fun getGroupedMaterialsByQuery(query: String) = retrofitService.getGroupedMaterialsByQuery(query)
}
