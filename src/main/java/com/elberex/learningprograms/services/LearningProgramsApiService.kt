/*
 * Wraps a Retrofit interface for learning programs, materials, longread pages, tests, feedback,
 * comments and deadline items in suspend methods that mostly forward their arguments unchanged or
 * wrap id lists into a JSON request body. The base class is built from the base URL, OkHttp client
 * and event bus, and supplies retrofitService and gson; getServiceClass names the interface it
 * should build, and createGson adds two custom deserializers. Some wrappers pass the response
 * through ErrorChecker.checkError before returning it, while others return it as received. Paged
 * calls send the page as a query parameter, and id lists travel in POST bodies under keys such as
 * "materials", "longreads" or "tests".
 */
package com.elberex.learningprograms.services

import com.elberex.authorization.data.requests.UpdateApkResponse
import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.learn.AnswerDTO
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.AnswerDtoDeserializer
import com.elberex.core.services.ErrorChecker
import com.elberex.core.services.dto.CommentsResponseDto
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json
import com.elberex.core.utils.jsonArrayOf
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.api.response.FeedbackLightDto
import com.elberex.learningprograms.data.api.response.FeedbackListResponse
import com.elberex.learningprograms.data.api.response.FeedbackSingleResponse
import com.elberex.learningprograms.data.api.response.LearningItemsWithDeadlineResponseDto
import com.elberex.learningprograms.data.api.response.LearningProgramsResponse
import com.elberex.learningprograms.data.api.response.LearningProgramsUpdateResponse
import com.elberex.learningprograms.data.api.response.LongreadPageStatisticListDto
import com.elberex.learningprograms.data.api.response.LongreadPageUpdatedAtListDto
import com.elberex.learningprograms.data.api.response.LongreadPagesFilesResponse
import com.elberex.learningprograms.data.api.response.LongreadPagesUpdateResponse
import com.elberex.learningprograms.data.api.response.MaterialScormStatisticResponse
import com.elberex.learningprograms.data.api.response.MaterialsResponse
import com.elberex.learningprograms.data.api.response.MaterialsStatisticMetaResponse
import com.elberex.learningprograms.data.api.response.MaterialsStatisticUpdateResponse
import com.elberex.learningprograms.data.api.response.MaterialsUpdateResponse
import com.elberex.learningprograms.data.api.response.ProgramMaterialTestQuestionsResponse
import com.elberex.learningprograms.data.api.response.ProgramMaterialTestSectionsResponse
import com.elberex.learningprograms.data.api.response.ProgramMaterialTestUserResultDto
import com.elberex.learningprograms.data.api.response.ProgramStatisticsResponse
import com.elberex.learningprograms.data.api.response.UserAnswersDeserializer
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Only one instance exists per injector. The constructor's first three arguments are handed
 * straight to the base class, and errorChecker is the only one kept as a field, used by the
 * wrappers that validate responses.
 */
@Singleton
class LearningProgramsApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    eventBus: AppEventBus,
    private val errorChecker: ErrorChecker,
) : RetrofitInteractorService<LearningProgramsApiService.ILearningProgramsRetrofit>(
    baseUrl,
    okHttpClient,
    eventBus
) {

    /**
     * Sends a GET to learning-programs with the filter map as the "filter" query parameter, and
     * returns the response without calling checkError.
     */
    suspend fun getLearningPrograms(moduleId: Int, page: Int, filter: Map<String, Any?>): LearningProgramsResponse {
        return retrofitService.getLearningPrograms(moduleId, page, filter)
    }

    /**
     * This overload takes the ids before the page. It serialises them with gson into a JSON array
     * under "learning_programs" and POSTs them to the same path, so ids [3, 7] become the body
     * {"learning_programs":[3,7]}, with module_id and page in the query.
     */
    suspend fun getLearningPrograms(moduleId: Int, ids: List<Int>, page: Int): LearningProgramsResponse {
        val json = JsonObject()
        json.add("learning_programs", gson.toJsonTree(ids))
        return retrofitService.getLearningPrograms(moduleId, json, page)
            .also { errorChecker.checkError(it) }
    }

    /**
     * Uses the same body shape as the id-based getLearningPrograms but posts to
     * learning-programs/stat, so the two calls can be made with the same id list.
     */
    suspend fun getProgramStatistic(moduleId: Int, ids: List<Int>, page: Int): ProgramStatisticsResponse {
        val json = JsonObject()
        json.add("learning_programs", gson.toJsonTree(ids))
        return retrofitService.getProgramStatistics(moduleId, json, page)
            .also { errorChecker.checkError(it) }
    }

    /**
     * Asks which learning programs changed, page by page; any error in the body is reported
     * through checkError before the response is returned.
     */
    suspend fun getLearningProgramsUpdates(moduleId: Int, page: Int): LearningProgramsUpdateResponse {
        return retrofitService.getLearningProgramsUpdates(moduleId, page)
            .also { errorChecker.checkError(it) }
    }

    /**
     * Returns the same response type as getLearningProgramsUpdates but reads
     * learning-programs/stat/updates, the change list for statistics rather than for the programs
     * themselves.
     */
    suspend fun getProgramStatisticUpdates(moduleId: Int, page: Int): LearningProgramsUpdateResponse {
        return retrofitService.getProgramStatisticUpdates(moduleId, page)
            .also { errorChecker.checkError(it) }
    }

    /**
     * Lists all materials, one page per call, with a plain GET and no id filter.
     */
    suspend fun getMaterials(page: Int): MaterialsResponse {
        return retrofitService.getMaterials(page)
            .also { errorChecker.checkError(it) }
    }

    /**
     * Limits the listing to the given ids by POSTing {"materials":[...]} to the same materials
     * path.
     */
    suspend fun getMaterials(ids: List<Int>, page: Int): MaterialsResponse {
        val json = JsonObject()
        json.add("materials", gson.toJsonTree(ids))
        return retrofitService.getMaterials(json, page)
            .also { errorChecker.checkError(it) }
    }

    /**
     * The default empty list selects a GET on materials/updates with only the page; a non-empty
     * list is posted as {"materials":[...]}, and that response goes through checkError before it
     * is returned.
     */
    suspend fun getMaterialsUpdate(page: Int, ids: List<Int> = emptyList()): MaterialsUpdateResponse {
        return if (ids.isEmpty()) retrofitService.getMaterialsUpdate(page)
        else JsonObject().apply {
            add("materials", gson.toJsonTree(ids))
        }.let {
            retrofitService.getMaterialsUpdate(it, page)
                .also { errorChecker.checkError(it) }
        }
    }

    /**
     * Posts {"materials":[...]} to materials/stat, so statistics are fetched only for the listed
     * materials.
     */
    suspend fun getMaterialsStatistic(ids: List<Int>, page: Int): MaterialsStatisticMetaResponse {
        val json = JsonObject()
        json.add("materials", gson.toJsonTree(ids))
        return retrofitService.getMaterialsStatistic(json, page)
            .also { errorChecker.checkError(it) }
    }

    /**
     * Wraps the ids under "longreads" and returns the page statistics as received, without calling
     * checkError.
     */
    suspend fun getLongreadPageStatistic(
        ids: List<Int>,
        page: Int
    ): BaseElberexBean<LongreadPageStatisticListDto, Any> {
        val json = JsonObject()
        json.add("longreads", gson.toJsonTree(ids))
        return retrofitService.getLongreadPagesStatistic(json, page)
    }

    /**
     * Uses the same "longreads" body as getLongreadPageStatistic but asks the stat/updates
     * endpoint for update times; this response is checked.
     */
    suspend fun getLongreadPageStatisticUpdate(
        ids: List<Int>,
        page: Int
    ): BaseElberexBean<LongreadPageUpdatedAtListDto, Any> {
        val json = JsonObject()
        json.add("longreads", gson.toJsonTree(ids))
        return retrofitService.getLongreadPagesStatisticUpdatedAt(json, page)
            .also { errorChecker.checkError(it) }
    }

    /**
     * The body is built with the json builder, with the ids under "ids" via jsonArrayOf. The page
     * defaults to 1 here, whereas the longread page calls default to 0.
     */
    suspend fun getScormStatisticByMaterialIds(
        ids: List<Int>,
        page: Int = 1
    ): MaterialScormStatisticResponse =
        retrofitService.getScormStatisticByMaterialIds(
            json {
                "ids".to(jsonArrayOf(ids))
            },
            page
        )

    /**
     * Reads the material statistics change feed one page at a time.
     */
    suspend fun getMaterialsStatisticUpdate(page: Int): MaterialsStatisticUpdateResponse {
        return retrofitService.getMaterialsStatisticUpdate(page)
            .also { errorChecker.checkError(it) }
    }

    /**
     * Wraps the caller-built statistic objects unchanged under "materials" and posts them to
     * materials/stat/update, which is singular unlike the stat/updates read path. The response is
     * not checked.
     */
    suspend fun sendMaterialsStatistic(materials: List<JsonObject>): MaterialsStatisticMetaResponse {
        return retrofitService.sendMaterialStatistic(
            json {
                "materials".to(materials)
            }
        )
    }

    /**
     * Sends the test ids under "tests" and returns the questions as received.
     */
    suspend fun getMaterialTestQuestions(ids: List<Int>, page: Int): ProgramMaterialTestQuestionsResponse {
        val json = JsonObject()
        json.add("tests", gson.toJsonTree(ids))
        return retrofitService.getMaterialTestQuestions(json, page)
    }


    /**
     * Uses the same "tests" body as getMaterialTestQuestions but asks for the sections those
     * questions belong to.
     */
    suspend fun getMaterialTestSections(ids: List<Int>, page: Int): ProgramMaterialTestSectionsResponse {
        val json = JsonObject()
        json.add("tests", gson.toJsonTree(ids))
        return retrofitService.getMaterialTestQuestionSections(json, page)
    }

    /**
     * Tells the base class which Retrofit interface to instantiate for retrofitService.
     */
    override fun getServiceClass(): Class<ILearningProgramsRetrofit> = ILearningProgramsRetrofit::class.java

    /**
     * Extends the base builder instead of replacing it, so the settings the base class makes are
     * kept. Each deserializer receives a lambda returning gson rather than a Gson value, so gson
     * is read when the lambda is invoked and not while this builder is still being configured.
     */
    override fun createGson(): GsonBuilder {
        return super.createGson()
            .registerTypeAdapter(AnswerDTO::class.java, AnswerDtoDeserializer { gson })
            .registerTypeAdapter(
                ProgramMaterialTestUserResultDto.UserAnswers::class.java,
                UserAnswersDeserializer { gson })
    }

    /**
     * Posts {"feedback_list":[...]} with module_id in the query. The result is a BaseElberexBean
     * whose data is an Int, and it is checked before being returned.
     */
    suspend fun sendFeedback(moduleId: Int, feedback: List<FeedbackLightDto>): BaseElberexBean<Int, Any> {
        return json {
            "feedback_list".to(feedback)
        }.let {
            retrofitService.sendFeedback(moduleId, it).also { errorChecker.checkError(it) }
        }
    }

    /**
     * The local entityId shadows the Int parameter. It holds the String that LearningItemId.get
     * builds from contentType and the numeric id, and that String fills the {entityId} path
     * segment. The body nests the rating as {"feedback":{"mark":...,"comment":...}}.
     */
    suspend fun sendReview(entityId: Int, contentType: String, mark: Int, comment: String): BaseElberexBean<Int, Any> {
        val entityId = LearningItemId.get(contentType, entityId)
        return json {
            "feedback".to(json {
                "mark".to(mark)
                "comment".to(comment)
            })
        }.let { retrofitService.sendReview(entityId = entityId, feedbackList = it).also { errorChecker.checkError(it) } }
    }

    /**
     * Reads one page of a program's feedback with programId in the path, and returns it without
     * calling checkError.
     */
    suspend fun getFeedback(
        programId: Int,
        page: Int
    ): BaseElberexBean<FeedbackListResponse, Any> {
        return retrofitService.getFeedback(programId, page)
    }

    /**
     * Like getFeedback but addressed by the learning-item id from LearningItemId.get, with
     * module_id in the query.
     */
    suspend fun getReviewList(
        entityId: Int,
        contentType: String,
        moduleId: Int,
        page: Int,
    ): BaseElberexBean<FeedbackListResponse, Any> =
        retrofitService.getFeedbackList(
            entityId = LearningItemId.get(contentType,entityId),
            moduleId = moduleId,
            page = page
        )

    /**
     * Uses the same learning-items/{entityId}/feedback/current-user-feedback path that sendReview
     * posts to, but as a GET, so it reads back what the user submitted.
     */
    suspend fun getCurrentUserReview(
        entityId: Int,
        contentType: String
    ): BaseElberexBean<FeedbackSingleResponse, Any> =
        retrofitService.getCurrentUserReview(entityId = LearningItemId.get(contentType,entityId))

    /**
     * The program-level counterpart of getCurrentUserReview, keyed by a plain Int in the path.
     */
    suspend fun getCurrentUserFeedback(moduleId: Int): BaseElberexBean<FeedbackSingleResponse, Any> {
        return retrofitService.getCurrentUserFeedback(moduleId)
    }

    suspend fun getLongreadPagesFiles(ids: List<Int>, page: Int? = 0): LongreadPagesFilesResponse {
        return retrofitService.getLongreadPagesFiles(
            json {
                "longreads".to(gson.toJsonTree(ids))
            }, page
        )
    }

    /**
     * Uses the same "longreads" body and nullable page as getLongreadPagesFiles, but asks for each
     * page's update time rather than its files.
     */
    suspend fun getLongreadPagesUpdatedAt(ids: List<Int>, page: Int? = 0): LongreadPagesUpdateResponse {
        return retrofitService.getLongreadPagesUpdatedAt(
            json {
                "longreads".to(gson.toJsonTree(ids))
            }, page
        )
    }

    /**
     * type and id fill the path, so type "learning-programs" with id 12 requests
     * learning-programs/12/comments. offset and commentId are sent only when non-null, because
     * Retrofit omits null query values.
     */
    suspend fun getProgramComments(
        type: String,
        id: Int,
        offset: Int?,
        commentId: Int?
    ): BaseElberexBean<CommentsResponseDto, Any> =
        retrofitService.getProgramComments(type, id, offset, commentId)

    /**
     * Posts the ids under "comments" to the entity's clear-is-new path. The Retrofit method
     * declares no return type, so nothing is returned to the caller.
     */
    suspend fun sendProgramCommentsIsNew(type: String, id: Int, commentIds: List<Int>) {
        retrofitService.sendIsNewComment(
            type, id,
            json { "comments".to(commentIds) }
        )
    }

    /**
     * Posts a new comment to {type}/{id}/add-comment and returns the response unchecked.
     */
    suspend fun sendProgramComment(
        type: String,
        id: Int,
        parentId: Int? = null,
        message: String
    ): BaseElberexBean<Int, Any> {
        return retrofitService.sendMessageComment(
            type = type,
            id = id,
            text = json {
                "text".to(message)
                // parent_id is added only for a reply, so a top-level comment's body carries just
                // "text".
                if (parentId != null) "parent_id".to(parentId)
            }
        )
    }

    /**
     * Unlike most calls here, this one returns a ResponseDto rather than a BaseElberexBean.
     */
    suspend fun getLearningItemsWithDeadline(page: Int): ResponseDto<LearningItemsWithDeadlineResponseDto> {
        return retrofitService.getLearningItemsWithDeadline(page = page)
    }

    /**
     * Paths are relative to the injected base URL. Overloads that share a path differ by HTTP
     * method: the GET variants take only query parameters, while the POST variants carry id lists
     * in a JsonElement or JsonObject body.
     */
    interface ILearningProgramsRetrofit {
        @GET("learning-programs")
        suspend fun getLearningPrograms(
            @Query("module_id") moduleId: Int,
            @Query("page") page: Int,
            @Query("filter") filter: Map<String, Any?>,
        ): LearningProgramsResponse

        /**
         * The POST twin of the GET above, on the same path; the ids body replaces the filter
         * query.
         */
        @POST("learning-programs")
        @Headers("Content-Type: application/json")
        suspend fun getLearningPrograms(
            @Query("module_id") moduleId: Int,
            @Body ids: JsonElement,
            @Query("page") page: Int,
        ): LearningProgramsResponse

        @GET("learning-programs/updates")
        suspend fun getLearningProgramsUpdates(
            @Query("module_id") moduleId: Int,
            @Query("page") page: Int
        ): LearningProgramsUpdateResponse

        @GET("learning-programs/stat/updates")
        suspend fun getProgramStatisticUpdates(
            @Query("module_id") moduleId: Int,
            @Query("page") page: Int
        ): LearningProgramsUpdateResponse

        @GET("materials")
        suspend fun getMaterials(@Query("page") page: Int): MaterialsResponse

        @POST("materials")
        @Headers("Content-Type: application/json")
        suspend fun getMaterials(@Body ids: JsonElement, @Query("page") page: Int): MaterialsResponse

        @GET("materials/updates")
        suspend fun getMaterialsUpdate(@Query("page") page: Int): MaterialsUpdateResponse

        /**
         * The POST variant of materials/updates, used only when getMaterialsUpdate receives ids.
         */
        @POST("materials/updates")
        suspend fun getMaterialsUpdate(@Body materials: JsonElement, @Query("page") page: Int): MaterialsUpdateResponse

        @POST("check-version")
        @Headers("Content-Type: application/json")
        suspend fun getUpdatedVersion(@Body json: JsonElement): UpdateApkResponse

        @POST("materials/stat")
        @Headers("Content-Type: application/json")
        suspend fun getMaterialsStatistic(@Body ids: JsonElement, @Query("page") page: Int): MaterialsStatisticMetaResponse

        @GET("materials/stat/updates")
        suspend fun getMaterialsStatisticUpdate(@Query("page") page: Int): MaterialsStatisticUpdateResponse

        @POST("materials/stat/update")
        suspend fun sendMaterialStatistic(@Body materials: JsonObject): MaterialsStatisticMetaResponse

        @POST("materials/longreads/pages/stat")
        suspend fun getLongreadPagesStatistic(
            @Body body: JsonObject,
            @Query("page") page: Int
        ): BaseElberexBean<LongreadPageStatisticListDto, Any>

        @POST("materials/longreads/pages/stat/updates")
        suspend fun getLongreadPagesStatisticUpdatedAt(
            @Body body: JsonObject,
            @Query("page") page: Int
        ): BaseElberexBean<LongreadPageUpdatedAtListDto, Any>

        @POST("materials/scorm/list")
        suspend fun getScormStatisticByMaterialIds(
            @Body ids: JsonElement,
            @Query("page") page: Int
        ): MaterialScormStatisticResponse

        @POST("materials/tests/questions")
        suspend fun getMaterialTestQuestions(@Body body: JsonObject, @Query("page") page: Int): ProgramMaterialTestQuestionsResponse

        @POST("materials/tests/sections")
        suspend fun getMaterialTestQuestionSections(@Body body: JsonObject, @Query("page") page: Int): ProgramMaterialTestSectionsResponse

        @POST("learning-programs/stat")
        suspend fun getProgramStatistics(
            @Query("module_id") moduleId: Int,
            @Body ids: JsonElement,
            @Query("page") page: Int,
        ): ProgramStatisticsResponse

        @POST("learning-programs/feedback")
        suspend fun sendFeedback(
            @Query("module_id") moduleId: Int,
            @Body feedbackList: JsonObject,
        ): BaseElberexBean<Int, Any>

        /**
         * The entity id is a String here, not an Int, so it comes from LearningItemId.get rather
         * than a raw database id.
         */
        @POST("learning-items/{entityId}/feedback/current-user-feedback")
        suspend fun sendReview(
            @Path("entityId") entityId: String,
            @Body feedbackList: JsonObject,
        ): BaseElberexBean<Int, Any>

        @GET("learning-programs/{programId}/feedback")
        suspend fun getFeedback(
            @Path("programId") programId: Int,
            @Query("page") page: Int,
        ): BaseElberexBean<FeedbackListResponse,Any>

        @GET("learning-items/{id}/feedback")
        suspend fun getFeedbackList(
            @Path("id") entityId: String,
            @Query("module_id") moduleId: Int,
            @Query("page") page: Int,
        ): BaseElberexBean<FeedbackListResponse,Any>

        @GET("learning-items/{entityId}/feedback/current-user-feedback")
        suspend fun getCurrentUserReview(
            @Path("entityId") entityId: String
        ): BaseElberexBean<FeedbackSingleResponse,Any>

        @GET("learning-programs/{programId}/feedback/current-user-feedback")
        suspend fun getCurrentUserFeedback(
            @Path("programId") programId: Int,
        ): BaseElberexBean<FeedbackSingleResponse,Any>

        @POST("materials/longreads/pages/files")
        suspend fun getLongreadPagesFiles(
            @Body body: JsonObject,
            @Query("page") page: Int?
        ): LongreadPagesFilesResponse

        @POST("materials/longreads/pages/updates")
        suspend fun getLongreadPagesUpdatedAt(
            @Body body: JsonObject,
            @Query("page") page: Int?
        ): LongreadPagesUpdateResponse

        /**
         * Both path segments are filled by the caller, so one declaration serves every entity type
         * that has comments. The Kotlin parameter named page is sent as "offset".
         */
        @GET("{entity_type}/{entity_id}/comments")
        suspend fun getProgramComments(
            @Path("entity_type") type: String,
            @Path("entity_id") id: Int,
            @Query("offset") page: Int?,
            @Query("comment_id") commentId: Int?,
        ): BaseElberexBean<CommentsResponseDto, Any>

        @POST("{entity_type}/{entity_id}/comments/clear-is-new")
        suspend fun sendIsNewComment(
            @Path("entity_type") type: String,
            @Path("entity_id") id: Int,
            @Body comments: JsonObject
        )

        /**
         * The body is whatever JsonObject sendProgramComment built; "parent_id" appears in it only
         * for replies.
         */
        @POST("{entity_type}/{entity_id}/add-comment")
        suspend fun sendMessageComment(
            @Path("entity_type") type: String,
            @Path("entity_id") id: Int,
            @Body text: JsonObject
        ): BaseElberexBean<Int, Any>

        /**
         * Has a fixed path and takes only the page query parameter.
         */
        @GET("learning-items/with-deadline")
        suspend fun getLearningItemsWithDeadline(@Query("page") page: Int): ResponseDto<LearningItemsWithDeadlineResponseDto>

    }

}
