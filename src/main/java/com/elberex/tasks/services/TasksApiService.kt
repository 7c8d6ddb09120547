/*
 * Wraps the tasks HTTP API. Each suspend method builds a Gson JsonObject body with the json
 * helper, where one is needed, and calls the matching endpoint on TasksRetrofit, which it gets
 * from getRetrofitService(). The base RetrofitInteractorService receives the base URL,
 * OkHttpClient and event bus, and getServiceClass names the interface it works with. Responses
 * come back as the Retrofit types, with no caching or mapping done here.
 */
package com.elberex.tasks.services

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.BaseMetaElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json
import com.elberex.core.utils.toJsonArray
import com.elberex.tasks.data.api.response.AnswerDetailResponse
import com.elberex.tasks.data.api.response.AnswerPostDto
import com.elberex.tasks.data.api.response.AnswersResponse
import com.elberex.tasks.data.api.response.CategoriesDto
import com.elberex.tasks.data.api.response.GeoLocationPostDto
import com.elberex.tasks.data.api.response.ImprovementCountDto
import com.elberex.tasks.data.api.response.TaskResponseDto
import com.elberex.tasks.data.api.response.TasksResponse
import com.elberex.tasks.data.api.response.TimeResponse
import com.google.gson.JsonObject
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

@Singleton
class TasksApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    eventBus: AppEventBus
) : RetrofitInteractorService<TasksApiService.TasksRetrofit>(baseUrl, okHttpClient, eventBus) {
    /**
     * Tells RetrofitInteractorService which Retrofit interface getRetrofitService() returns.
     */
    override fun getServiceClass(): Class<TasksRetrofit> = TasksRetrofit::class.java

    /**
     * Category ids travel in the POST body as a "categories" array, not in the query, and per-page
     * stays at the interface default of 20.
     */
    suspend fun getTasksByPage(
        categoryIds: Array<Int>,
        page: Int
    ): TasksResponse = getRetrofitService().getTasksByPage(
        json { "categories" to categoryIds },
        page
    )

    suspend fun getTaskById(
        id: Int
    ) = getRetrofitService().getTaskById(id)

    /**
     * The body always has both keys, and statuses defaults to an empty array when callers filter
     * only by category.
     */
    suspend fun getAnswersByPage(
        categoryIds: Array<Int>,
        page: Int,
        statuses: Array<String> = arrayOf(),
    ): AnswersResponse = getRetrofitService().getAnswersByPage(
        json {
            "categories" to categoryIds
            "statuses" to statuses
        },
        page
    )

    /**
     * Posts one field's value and its optional comment to that field's validate endpoint, and
     * returns an Int-typed BaseElberexBean.
     */
    suspend fun validateField(
        taskId: Int,
        fieldId: Int,
        value: String,
        comment: String? = null
    )= getRetrofitService().validateField(
        taskId = taskId,
        fieldId = fieldId,
        json = json {
            "value" to value
            "comment" to comment
        }
    )

    /**
     * A non-null attemptId means an earlier answer is being improved, so the body goes by PUT to
     * the answer addressed by attemptId. Otherwise it is POSTed as a new answer. Both branches
     * build the same body. When locationPostDto is null, the start and send geolocations are still
     * built as nested objects from null lat and lng.
     */
    suspend fun sendAnswers(
        id: Int,
        attemptId: Int?,
        fields: List<AnswerPostDto>,
        locationPostDto: GeoLocationPostDto?
    ) = if (attemptId != null)
            getRetrofitService().sendImproveAnswers(
                id,
                attemptId,
                json {
                    "start_time" to locationPostDto?.startTime
                    "start_geolocation" to json {
                        "lat" to locationPostDto?.startGeolocation?.lat
                        "lng" to locationPostDto?.startGeolocation?.lng
                    }
                    "send_geolocation" to json {
                        "lat" to locationPostDto?.sendGeolocation?.lat
                        "lng" to locationPostDto?.sendGeolocation?.lng
                    }
                    "answers" to fields.map {
                        // Each answer is mapped field by field to snake_case keys, with its own
                        // geolocation as a nested object. The list then becomes a JSON array
                        // through toJsonArray.
                        json {
                            "id" to it.id
                            "value" to it.value
                            "option_ids" to it.optionIds
                            "comment" to it.comment
                            "file_size" to it.fileSize
                            "time" to it.time
                            "geolocation" to json {
                                "lat" to it.geolocation?.lat
                                "lng" to it.geolocation?.lng
                            }
                        }
                    }.toJsonArray()
                }
            )
        else
            getRetrofitService().sendAnswers(
                id,
                json {
                    "start_time" to locationPostDto?.startTime
                    "start_geolocation" to json {
                        "lat" to locationPostDto?.startGeolocation?.lat
                        "lng" to locationPostDto?.startGeolocation?.lng
                    }
                    "send_geolocation" to json {
                        "lat" to locationPostDto?.sendGeolocation?.lat
                        "lng" to locationPostDto?.sendGeolocation?.lng
                    }
                    "answers" to fields.map {
                        // Same per-answer shape as in the improve branch, so any payload change
                        // has to be made in both places.
                        json {
                            "id" to it.id
                            "value" to it.value
                            "option_ids" to it.optionIds
                            "comment" to it.comment
                            "file_size" to it.fileSize
                            "time" to it.time
                            "geolocation" to json {
                                "lat" to it.geolocation?.lat
                                "lng" to it.geolocation?.lng
                            }
                        }
                    }.toJsonArray()
                }
            )

    /**
     * The single answer id is sent wrapped in a one-element "task_answers" array.
     */
    suspend fun clearIsNewAnswers(
        id: Int
    ) = getRetrofitService().clearIsNewAnswersStatuses(json { "task_answers" to arrayOf(id) })


    suspend fun getAnswersDetails(
        id: Int
    ) = getRetrofitService().getAnswersDetails(id = id)

    /**
     * Returns the server's time response as it is; no conversion to milliseconds happens here.
     */
    suspend fun getTimeInMillis() = getRetrofitService().getTimeInMillis()

    /**
     * The body limits categories to the "task" type, and page defaults to 1 while
     * CategoriesExecutor passes each page explicitly.
     */
    suspend fun getCategories(page: Int = 1) = getRetrofitService().getCategories(
        json { "type" to "task" },
        page
    )

    suspend fun getImprovementCount() = getRetrofitService().getImprovementCount()

    /**
     * Paths are relative to the injected base URL, and every method is a suspend call that returns
     * the parsed body type.
     */
    interface TasksRetrofit {
        @POST("tasks")
        suspend fun getTasksByPage(
            @Body categoryId: JsonObject,
            @Query("page") page: Int,
            @Query("per-page") perPage: Int = 20
        ): TasksResponse

        // The parameter named page holds the task id that fills the {id} path segment.
        @GET("tasks/{id}")
        suspend fun getTaskById(
            @Path("id") page: Int
        ): ResponseDto<TaskResponseDto>

        @POST("tasks/answers")
        suspend fun getAnswersByPage(
            @Body json: JsonObject,
            @Query("page") page: Int,
            @Query("per-page") perPage: Int = 20
        ): AnswersResponse

        // Returns meta alongside data, and CategoriesRepository reads meta.pageCount from it to
        // page through the results.
        @POST("categories")
        suspend fun getCategories(@Body json: JsonObject, @Query("page") page: Int): BaseMetaElberexBean<CategoriesDto, Any>

        @POST("tasks/{task_id}/answers")
        suspend fun sendAnswers(
            @Path("task_id") id: Int,
            @Body json: JsonObject
        ): ResponseDto<TaskResponseDto>

        @POST("tasks/answers/statuses/clear-is-new")
        suspend fun clearIsNewAnswersStatuses(
            @Body json: JsonObject,
        ): BaseElberexBean<Int, Any>

        @GET("tasks/answers/{answer_id}")
        suspend fun getAnswersDetails(
            @Path("answer_id") id: Int
        ): ResponseDto<AnswerDetailResponse>

        @GET("time")
        suspend fun getTimeInMillis(): BaseElberexBean<TimeResponse, Any>

        // Used by sendAnswers when attemptId is set, with the attempt id filling {answer_id}.
        @PUT("tasks/{task_id}/answers/{answer_id}")
        suspend fun sendImproveAnswers(
            @Path("task_id") taskId: Int,
            @Path("answer_id") answerId: Int,
            @Body json: JsonObject
        ): ResponseDto<TaskResponseDto>

        @GET("tasks/refinement-count-widget")
        suspend fun getImprovementCount(): BaseElberexBean<ImprovementCountDto, Any>

        @POST("tasks/{task_id}/answers/{field_id}/validate")
        suspend fun validateField(
            @Path("task_id") taskId: Int,
            @Path("field_id") fieldId: Int,
            @Body json: JsonObject
        ): BaseElberexBean<Int, Any>
    }
}
