/*
 * Exposes the info endpoints of InfoRetrofitInterface through the RetrofitInteractorService base,
 * which supplies the Retrofit service. Most methods build a JSON body from id lists or optional
 * filters and pass it to the matching endpoint. Paged queries send page and perPage as separate
 * arguments. Non-suspend methods hand back an unexecuted Call for the caller to run. Suspend
 * methods return the parsed response, and some unwrap its success field.
 */
package com.elberex.info.services.api

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.BaseMetaElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json
import com.elberex.core.utils.toJsonArray
import com.elberex.info.data.requests.GetAllInfoRequestDto
import com.elberex.info.data.requests.GetInfoByIdRequestDto
import com.elberex.info.data.requests.GetInfoUpdatesRequestDto
import com.elberex.info.data.requests.InfoSendViewedRequestDto
import com.elberex.info.data.requests.get.CatalogResponseDto
import com.elberex.info.data.requests.get.InfoAllDataUpdateDto
import com.elberex.info.data.requests.get.InfoByIdRequestDto
import com.elberex.info.data.requests.get.MaterialResponseDto
import com.elberex.info.data.requests.get.SubCategoriesResponseDto
import com.elberex.info.data.requests.send.ViewInfoDto
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.await
import javax.inject.Inject

internal class InfoApiInteractorService @Inject constructor(
    @BaseUrl baseUrl: String,
    okClient: OkHttpClient,
    eventBus: AppEventBus,
) : RetrofitInteractorService<InfoRetrofitInterface>(baseUrl, okClient, eventBus) {


    /**
     * Names the Retrofit interface type that getRetrofitService returns an implementation of.
     */
    override fun getServiceClass(): Class<InfoRetrofitInterface> = InfoRetrofitInterface::class.java

    fun getInfo(): Call<GetAllInfoRequestDto> = getRetrofitService().getInfo()

    fun getUpdatesInfo(): Call<GetInfoUpdatesRequestDto> = getRetrofitService().getUpdatesInfo()

    /**
     * Same endpoint as getUpdatesInfo, but awaited as a coroutine; Retrofit's await throws on a
     * non-successful HTTP response. Only the success payload is returned.
     */
    suspend fun getUpdatesInfoKt(): InfoAllDataUpdateDto = getRetrofitService().getUpdatesInfo().await().success

    @Deprecated("use api 6.9 ")
    suspend fun getAllInfoByIds(
        categories: List<Int>,
        subcategories: List<Int>,
        materials: List<Int>
    ): InfoByIdRequestDto {
        // Every list is sent as a JSON array under its key, so an empty list is sent as an empty
        // array rather than being left out.
        val params = json {
            "categories" to categories.toJsonArray()
            "subcategories" to subcategories.toJsonArray()
            "materials" to materials.toJsonArray()
        }

        return getRetrofitService().getAllInfoByIds(params).success
    }

    fun getInfoForIds(
        categories: List<Int>,
        subcategories: List<Int>,
        materials: List<Int>
    ): Call<GetInfoByIdRequestDto> {
        // Builds the same three-key body as getAllInfoByIds, but returns the Call unexecuted and
        // keeps the whole response wrapper.
        val params = json {
            "categories" to categories.toJsonArray()
            "subcategories" to subcategories.toJsonArray()
            "materials" to materials.toJsonArray()
        }

        return getRetrofitService().getInfoByIds(params)
    }

    suspend fun sendInfoView(
        categories: List<ViewInfoDto>,
        materials: List<ViewInfoDto>
    ): InfoSendViewedRequestDto {
        val params = json {
            "categories" to categories.toJsonArray()
            "materials" to materials.toJsonArray()
        }

        return getRetrofitService().sendInfoViews(params)
    }

    /**
     * Categories go under "html_categories" here, while the other bodies in this class use
     * "categories".
     */
    suspend fun sendIsNew(categories: List<Int>, materials: List<Int>): BaseElberexBean<Int, Any> {
        val params = json {
            "html_categories" to categories.toJsonArray()
            "materials" to materials.toJsonArray()
        }

        return getRetrofitService().sendIsNew(params)
    }

    suspend fun getCatalogs(
        ids: List<Int>? = null,
        parentId: Int? = null,
        isHtml: Boolean? = null,
        page: Int,
        perPage: Int
    ): BaseMetaElberexBean<CatalogResponseDto, Any> {
        // Each filter is written only when it is non-null, because run on a null receiver is
        // skipped. For example, ids = null, parentId = 5 and isHtml = true give a body with only
        // parent_id and is_html.
        val params = json {
            ids?.run { "ids" to ids }
            parentId?.run { "parent_id" to parentId }
            isHtml?.run { "is_html" to isHtml }
        }
        return getRetrofitService().getCatalogs(params, page, perPage)
    }

    suspend fun getSubcategories(
        ids: List<Int>? = null,
        parentId: Int? = null,
        page: Int,
        perPage: Int
    ): BaseMetaElberexBean<SubCategoriesResponseDto, Any> {
        // With no parentId, the all-subcategories endpoint is called with at most the ids filter.
        // With a parentId, parent_id is always written and the per-parent endpoint is used.
        if (parentId == null) {
            val params = json {
                ids?.run { "ids" to ids }
            }
            return getRetrofitService().getAllSubcategories(
                filters = params,
                page = page,
                perPage = perPage
            )
        } else {
            val params = json {
                ids?.run { "ids" to ids }
                "parent_id" to parentId
            }

            return getRetrofitService().getSubcategories(params, page, perPage)
        }
    }

    suspend fun getMaterials(
        ids: List<Int>? = null,
        categoryIds: List<Int>? = null,
        subcategoryIds: List<Int>? = null,
        page: Int,
        perPage: Int
    ): BaseMetaElberexBean<MaterialResponseDto, Any> {
        // Same null-skipping as getCatalogs, so passing no filters sends an empty object and only
        // paging limits the result.
        val params = json {
            ids?.run { "ids" to ids }
            categoryIds?.run { "category_ids" to categoryIds }
            subcategoryIds?.run { "subcategory_ids" to subcategoryIds }
        }
        return getRetrofitService().getMaterials(params, page, perPage)
    }
}
