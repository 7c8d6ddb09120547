/*
 * Builds JSON request bodies for the discover endpoints and passes them to the Retrofit interface
 * that the base class creates from the injected base URL, HTTP client and event bus. The endpoints
 * cover the list, single lookups, likes, views and comments. Each method is a suspend call and
 * must run inside a coroutine. Except for sendIsNewComments, each method hands back the server's
 * BaseElberexBean wrapper unchanged.
 */
package com.elberex.discover.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.dto.CommentsResponseDto
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.toInt
import com.elberex.core.utils.json
import com.elberex.core.utils.jsonArrayOf
import com.elberex.discover.data.dto.post.DiscoverLikeDTO
import com.elberex.discover.data.responses.DiscoversResponse
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import javax.inject.Inject

class DiscoverRetrofitService @Inject constructor(
        @BaseUrl baseUrl: String,
        okClient: OkHttpClient,
        eventBus: AppEventBus
) : RetrofitInteractorService<DiscoverRetrofitInterface>(baseUrl, okClient, eventBus) {
    /**
     * The base class builds its Retrofit proxy from this interface, and every getRetrofitService()
     * call below depends on it.
     */
    override fun getServiceClass(): Class<DiscoverRetrofitInterface> {
        return DiscoverRetrofitInterface::class.java
    }

    suspend fun getDiscovers(): BaseElberexBean<DiscoversResponse, Any> {
        return getRetrofitService().getDiscoverList()
    }

    /**
     * Gson's default serialization turns each DiscoverLikeDTO field name into a JSON key under
     * "likes". An empty list sends {"likes": []}.
     */
    suspend fun sendLikes(likes: List<DiscoverLikeDTO>): BaseElberexBean<Int, Any> {
        val json = JsonObject().apply {
            val likesJson = Gson().toJsonTree(likes)
            this.add("likes", likesJson)
        }
        return getRetrofitService().like(json)
    }

    /**
     * Single-item form of sendLikes: it sends the same "likes" array shape, holding one object
     * with the id and the converted flag, to the same like endpoint.
     */
    suspend fun setLike(id: Int, value: Boolean): BaseElberexBean<Int, Any> {
        return getRetrofitService().like(json {
            "likes" to jsonArrayOf(json {
                "id" to id
                "like" to value.toInt()
            })
        })
    }

    /**
     * Builds {"views": [ids]}, then passes the object through toJsonTree once more so the endpoint
     * gets a JsonElement.
     */
    suspend fun sendViews(views: List<Int>): BaseElberexBean<Int, Any> {
        val json = JsonObject().apply {
            val viewsJson = Gson().toJsonTree(views)
            this.add("views", viewsJson)
        }
        return getRetrofitService().view(Gson().toJsonTree(json))
    }

    /**
     * Each array always holds exactly one id, and omitted arguments become 0. For example,
     * getDiscover(5) sends {"discovers":[5],"categories":[0]}.
     */
    suspend fun getDiscover(discoverId: Int = 0, categoryId: Int = 0): BaseElberexBean<DiscoversResponse, Any> {
        val json = JsonObject().apply {
            val discoversJson = JsonArray().apply {
                add(discoverId)
            }
            val categoriesJson = JsonArray().apply {
                add(categoryId)
            }
            this.add("discovers", discoversJson)
            this.add("categories", categoriesJson)
        }
        return getRetrofitService().getDiscover(json)
    }

    /**
     * The response is dropped, so callers get no result from this call.
     */
    suspend fun sendIsNewComments(id: Int, commentIds: List<Int>) {
        getRetrofitService().sendIsNewComment(
                id,
                json {
                    "comments" to commentIds
                }
        )
    }

    suspend fun sendComment(id: Int, parentId: Int? = null, message: String): BaseElberexBean<Int, Any> {
        return getRetrofitService().sendMessageComment(
                id,
                json {
                    "text" to message
                    // The parent_id entry is written only inside the non-null branch, so a
                    // top-level comment carries only "text".
                    parentId?.let {
                        "parent_id" to it
                    }
                }
        )
    }

    suspend fun getMessageComments(
            id: Int,
            offset: Int?,
            commentId: Int?
    ): BaseElberexBean<CommentsResponseDto, Any> {
        // Both offset and commentId are forwarded as given, nulls included.
        return getRetrofitService().getMessageComments(
                id,
                offset,
                commentId
        )
    }
}
