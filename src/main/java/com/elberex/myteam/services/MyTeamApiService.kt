/*
 * Wraps the team-manager REST endpoints used to browse employees, materials, answers, reports and
 * filters, turning app-level arguments into the query values and JSON bodies those endpoints take.
 * Most calls resolve a ParentId into at most one of managerId or groupId and leave the other null.
 * Private when-tables translate app content types and status strings into the server's path
 * segments, material types and status names, and map server statuses back to StatusMaterial and
 * event statuses for track details. Error handling differs by call: some throw CodeException on an
 * error payload, some replace a null response with an empty bean, and the rest return the raw
 * response. Employee lists fetched here are stored in EmployeeRepository, and getUserTrackDetails
 * reads the employee name from there, so it only has one if an earlier list call included that
 * user.
 */
package com.elberex.myteam.services

import com.elberex.authorization.data.requests.GroupsDto
import com.elberex.common_api.data.model.ImageModel
import com.elberex.common_api.data.network.ResponseDto
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.FilterState
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.BaseMetaElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.services.CodeException
import com.elberex.core.services.ErrorChecker
import com.elberex.core.services.MaintenanceException
import com.elberex.core.services.PaginationRequestExecutor
import com.elberex.core.services.UpdateException
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.toInt
import com.elberex.core.utils.json
import com.elberex.core.utils.tree_structure.TreeNode
import com.elberex.core.utils.tree_structure.multinode.MultiTreeNode
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetDataDeserializer
import com.elberex.core.view.results_widget.WidgetDeserializer
import com.elberex.learningprograms.data.api.response.ProgramMaterialTestUserResultDto
import com.elberex.learningprograms.data.api.response.UserAnswersDeserializer
import com.elberex.myteam.data.AveragePassingResponse
import com.elberex.myteam.data.EmployeeRepository
import com.elberex.myteam.data.ReportMaterialsResponse
import com.elberex.myteam.data.TeamResultsResponse
import com.elberex.myteam.data.UserActivityResponse
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.myteam.data.models.NodeModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.TaskAnswerReviewModel
import com.elberex.myteam.data.models.TrackDetailsModel
import com.elberex.myteam.data.network.CheckingWidgetDto
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.form.FormFilterRepository
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterRepository
import com.elberex.myteam.services.dtos.answers.AnswersResponse
import com.elberex.myteam.services.dtos.answers.Option
import com.elberex.myteam.services.dtos.category.CategoryResponseDto
import com.elberex.myteam.services.dtos.employee_details.EmployeeDetailsDto
import com.elberex.myteam.services.dtos.employee_details.ReportListDto
import com.elberex.myteam.services.dtos.employee_materials.EmployeeMaterialsResponse
import com.elberex.myteam.services.dtos.employees.EmployeesEmployeeDto
import com.elberex.myteam.services.dtos.employees.UsersByFiltersResponse
import com.elberex.myteam.services.dtos.filter.GroupsHierarchyResponse
import com.elberex.myteam.services.dtos.filter.MyTeamFilterItemResponse
import com.elberex.myteam.services.dtos.filter.MyTeamFilterResponse
import com.elberex.myteam.services.dtos.filter.SaveUserFilterDto
import com.elberex.myteam.services.dtos.filter.SelectRootGroupResponse
import com.elberex.myteam.services.dtos.filter.UserFilterDto
import com.elberex.myteam.services.dtos.filter.UserFiltersListDto
import com.elberex.myteam.services.dtos.filter.UsersCountResponse
import com.elberex.myteam.services.dtos.material_details.MaterialFullDetailsResponse
import com.elberex.myteam.services.dtos.material_details.MaterialFullDto
import com.elberex.myteam.services.dtos.material_details.ProgramDetailsResponse
import com.elberex.myteam.services.dtos.material_details.ProgramMaterialResponse
import com.elberex.myteam.services.dtos.materials.MaterialAttemptListDto
import com.elberex.myteam.services.dtos.materials.MaterialStatusListDto
import com.elberex.myteam.services.dtos.materials.MaterialsMaterialDto
import com.elberex.myteam.services.dtos.materials.ModuleDto
import com.elberex.myteam.services.dtos.reviews.ManagerReviewResponseDto
import com.elberex.myteam.services.dtos.reviews.ReviewedFieldDto
import com.elberex.myteam.services.dtos.reviews.ReviewerCommentDto
import com.elberex.myteam.services.dtos.tasks.TaskAnswerDto
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.LinkedList
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import okhttp3.OkHttpClient

/**
 * Inherits retrofitService and gson from RetrofitInteractorService. The converter, error checker,
 * deadline provider and employee repository are used only by the calls here that shape or check
 * responses.
 */
@Singleton
class MyTeamApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okClient: OkHttpClient,
    eventBus: AppEventBus,
    private val converter: MyTeamConverter,
    private val errorChecker: ErrorChecker,
    private val deadlineProvider: DeadlineProvider,
    private val employeeRepository: EmployeeRepository,
) : RetrofitInteractorService<MyTeamRetrofitApi>(baseUrl, okClient, eventBus) {

    /**
     * Extends the base Gson setup with deserializers for widget data, answer options, widgets and
     * program-test user answers. Each deserializer gets a lambda that returns gson instead of the
     * instance itself, so gson is read when the deserializer calls the lambda, not while this
     * builder is still being configured.
     */
    override fun createGson(): GsonBuilder {
        return super.createGson()
            .registerTypeAdapter(WidgetData::class.java, WidgetDataDeserializer { gson })
            .registerTypeAdapter(Option::class.java, AnswerDeserializer { gson })
            .registerTypeAdapter(Widget::class.java, WidgetDeserializer { gson })
            .registerTypeAdapter(
                ProgramMaterialTestUserResultDto.UserAnswers::class.java, UserAnswersDeserializer { gson }
            )
    }

    /**
     * Names the Retrofit interface the base service uses for retrofitService.
     */
    override fun getServiceClass(): Class<MyTeamRetrofitApi> {
        return MyTeamRetrofitApi::class.java
    }

    /**
     * Lists one page of a module's materials for a manager or group. An error payload becomes a
     * CodeException, with code 0 when the server sends none; otherwise the response is returned
     * unchanged.
     */
    suspend fun getMaterials(
        page: Int,
        moduleId: Int,
        contentType: String,
        parentId: ParentId,
        query: String = "",
    ): ResponseDto<List<MaterialsMaterialDto>> {
        // The API takes material types, not app content types: "trajectory" and
        // "learning_programs" both become "learning_materials", and an unknown type passes through
        // as is.
        val type = convertContentTypeToDtoType(contentType)
        return retrofitService.getMaterials(
            page,
            moduleId,
            type,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id,
            query = query
        )
            .also { response ->
                response.error?.let { error ->
                    throw CodeException(error.code ?: 0, error.message)
                }
            }
    }

    /**
     * Fetches all employees under the parent, maps them to list beans and adds them to
     * EmployeeRepository. A null response gives an empty list, which is still handed to addList.
     */
    suspend fun getEmployees(parentId: ParentId): List<EmployeeListBean> {
        return retrofitService.getAllEmployees(
            mangerId = (parentId as? ParentId.Manager)?.id, groupId = (parentId as? ParentId.Group)?.id
        )
            ?.let(converter::mapToListEmployeeListBean).orEmpty()
            .also(employeeRepository::addList)
    }

    /**
     * Returns material details with its employees. The content type is turned into the URL path
     * segment, for example "trajectory" into "learning_track".
     */
    suspend fun getMaterialEmployeesNew(
        contentType: String,
        trainingId: Int,
        parentId: ParentId
    ): MaterialFullDetailsResponse {
        return retrofitService.getEmployeesForMaterialNew(
            materialType = contentType.getPathFromContentType(),
            materialId = trainingId,
            groupId = (parentId as? ParentId.Group)?.id,
            managerId = (parentId as? ParentId.Manager)?.id
        )
    }

    /**
     * Paged variant filtered by a status string that is passed through unchanged. A null response
     * becomes an empty ResponseDto rather than an error.
     */
    suspend fun getMaterialEmployees(
        contentType: String,
        trainingId: Int?,
        parentId: ParentId,
        status: String,
        page: Int = 0
    ): ResponseDto<MaterialFullDto> {
        return retrofitService.getEmployeesForMaterial(
            materialType = contentType.getPathFromContentType(),
            materialId = trainingId,
            groupId = (parentId as? ParentId.Group)?.id,
            managerId = (parentId as? ParentId.Manager)?.id,
            status = status,
            page = page
        ) ?: ResponseDto()
    }

    /**
     * Fetches one employee's answers to a material. Arguments go by position in the order path,
     * material, user, manager, group, answer. Manager and group are both Int?, so a reordered API
     * signature would swap them without a compile error.
     */
    suspend fun getAnswers(
        contentType: String,
        trainingId: Int,
        userId: Int,
        parentId: ParentId,
        answerId: Int? = null
    ): AnswersResponse {
        return retrofitService.getAnswers(
            contentType.getPathFromContentType(),
            trainingId,
            userId,
            (parentId as? ParentId.Manager)?.id,
            (parentId as? ParentId.Group)?.id,
            answerId
        )
    }

    /** An employee's answer to a task (attempt [answerId]); an error answer throws CodeException. */
    suspend fun getTaskAnswer(taskId: Int, userId: Int, answerId: Int, parentId: ParentId): TaskAnswerDto {
        // The tasks path is fixed here, so this call only reads task answers, whatever content
        // type the caller is working with.
        val response = retrofitService.getTaskAnswer(
            MODULE_NAME_TASKS,
            taskId,
            userId,
            (parentId as? ParentId.Manager)?.id,
            (parentId as? ParentId.Group)?.id,
            answerId
        )
        // The error is checked first, so an error payload throws even when a success body is also
        // present.
        response.error?.let { error -> throw CodeException(error.code ?: 0, error.message) }
        // A response with neither an error nor a success part ends in IllegalStateException rather
        // than a null result.
        return response.success ?: throw IllegalStateException("no task answer")
    }

    /**
     * Same endpoint as getAnswers with the interviews path fixed. This equals what getAnswers
     * sends for the content type "interviews".
     */
    suspend fun getSurveyAnswersList(
        surveyId: Int,
        userId: Int,
        parentId: ParentId,
        answerId: Int? = null
    ): AnswersResponse {
        return retrofitService.getAnswers(
            "interviews",
            surveyId,
            userId,
            (parentId as? ParentId.Manager)?.id,
            (parentId as? ParentId.Group)?.id,
            answerId
        )
    }

    /**
     * Employee profile for the parent scope. The response goes through ErrorChecker.checkError
     * before it is returned, so error handling follows that checker.
     */
    suspend fun getInfoEmployee(employeeId: Int, parentId: ParentId): BaseElberexBean<EmployeeDetailsDto, Any> {
        return retrofitService.getInfoEmployee(
            employeeId = employeeId,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id
        )
            .also(errorChecker::checkError)
    }

    /**
     * The employee's materials, returned as received, with no error check and no null fallback.
     */
    suspend fun getEmployeeMaterials(
        userId: Int,
        parentId: ParentId
    ): BaseElberexBean<EmployeeMaterialsResponse, Any> {
        return retrofitService.getEmployeeMaterials(
            id = userId,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id
        )
    }

    /**
     * Report list for the parent. A null response becomes an empty BaseElberexBean, so callers see
     * empty data instead of an exception.
     */
    suspend fun getReports(parentId: ParentId): BaseElberexBean<ReportListDto, Any> {
        return retrofitService.getReports((parentId as? ParentId.Manager)?.id, (parentId as? ParentId.Group)?.id) ?: BaseElberexBean()
    }

    /**
     * Passing statistics by material type. parentId may be null here, which sends both ids as
     * null. type and moduleId are sent without conversion.
     */
    suspend fun getMaterialsPassing(
        parentId: ParentId?,
        type: String?,
        moduleId: Int? = null
    ): BaseElberexBean<ReportMaterialsResponse, Any> {
        return retrofitService.getMaterialsPassing(
            (parentId as? ParentId.Manager)?.id,
            (parentId as? ParentId.Group)?.id,
            type,
            moduleId
        ) ?: BaseElberexBean()
    }

    /**
     * Activity, average passing and team results below all share one shape: parent ids go in, and
     * a null response is replaced by an empty bean.
     */
    suspend fun getUserActivity(parentId: ParentId): BaseElberexBean<UserActivityResponse, Any> {
        return retrofitService.getUserActivity((parentId as? ParentId.Manager)?.id, (parentId as? ParentId.Group)?.id) ?: BaseElberexBean()
    }

    suspend fun getAveragePassing(parentId: ParentId): BaseElberexBean<AveragePassingResponse, Any> {
        return retrofitService.getAveragePassing((parentId as? ParentId.Manager)?.id, (parentId as? ParentId.Group)?.id) ?: BaseElberexBean()
    }

    suspend fun getTeamResults(parentId: ParentId): BaseElberexBean<TeamResultsResponse, Any> {
        return retrofitService.getTeamResults((parentId as? ParentId.Manager)?.id, (parentId as? ParentId.Group)?.id) ?: BaseElberexBean()
    }

    /**
     * One user's program materials, with no error check and no fallback.
     */
    suspend fun getProgramMaterials(
        userId: Int, programId: Int, parentId: ParentId
    ): BaseElberexBean<ProgramDetailsResponse, Any> {
        return retrofitService.getProgramDetails(
            userId = userId,
            programId = programId,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id
        )
    }

    /**
     * One material inside a program for one user, keyed by user, program and material ids.
     */
    suspend fun getProgramMaterial(
        userId: Int, programId: Int, materialId: Int, parentId: ParentId
    ): BaseElberexBean<ProgramMaterialResponse, Any> {
        return retrofitService.getProgramMaterial(
            userId = userId,
            programId = programId,
            materialId = materialId,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id
        )
    }

    /**
     * Filter definitions available for the parent scope.
     */
    suspend fun getFilters(parentId: ParentId): BaseElberexBean<MyTeamFilterResponse, Any> {
        return retrofitService.getFilters((parentId as? ParentId.Manager)?.id, (parentId as? ParentId.Group)?.id)
    }

    /**
     * Pages through the answers of form-question filters. The body carries an optional question id
     * and optional search text; with neither, it is an empty JSON object.
     */
    suspend fun getFilterForm(
        page: Int = 0, parentId: ParentId? = null, id: Int? = null, search: String? = null
    ): BaseMetaElberexBean<MyTeamFilterItemResponse, Any> {
        val body = JsonObject().apply {
            // Only one question id is sent, wrapped in an array: id 5 gives "question_ids": [5].
            if (id != null) {
                add("question_ids", JsonArray().apply { add(id) })
            }
            // Null and empty search are both left out, so "" does not narrow the results.
            if (!search.isNullOrEmpty()) {
                addProperty("search", search)
            }
        }
        return retrofitService.getFilterFormAnswers(
            page = page,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id,
            json = body
        )
    }

    /**
     * Group hierarchy page below rootId. The body is built with the json helper and carries only
     * root_id. A null response becomes an empty bean.
     */
    suspend fun getHierarchy(
        parentId: ParentId, rootId: Int, page: Int
    ): BaseElberexBean<GroupsHierarchyResponse, Any> {
        return retrofitService.getHierarchy(
            (parentId as? ParentId.Manager)?.id,
            (parentId as? ParentId.Group)?.id,
            page,
            json { to("root_id", rootId) }) ?: BaseElberexBean()
    }

    /**
     * Group filter items. Unlike most calls, only the manager id comes from parentId; groupId here
     * is the filter-group argument, so a ParentId.Group scope is not sent at all.
     */
    suspend fun getFilterGroupItems(
        page: Int, parentId: ParentId, groupId: Int?, groupType: String?, searchQuery: String?
    ): BaseMetaElberexBean<MyTeamFilterItemResponse, Any> {
        return retrofitService.getFilterGroupItems(
            page,
            (parentId as? ParentId.Manager)?.id,
            groupId,
            groupType,
            searchQuery
        )
    }

    /**
     * Collects the employees matching the form and group filter trees through a
     * PaginationRequestExecutor. It then maps them to list beans and adds them to
     * EmployeeRepository, like getEmployees.
     */
    suspend fun getUsersByFilters(
        parentId: ParentId,
        formFilter: MultiTreeNode<FormFilterRepository.FormFilterBody>,
        groupFilter: MultiTreeNode<GroupFilterRepository.GroupFilterBody>
    ): List<EmployeeListBean> {
        // The request body is built once and reused for every page request.
        val bodyDto: JsonObject = mapToFilterRequest(formFilter, groupFilter)
        return object : PaginationRequestExecutor<EmployeesEmployeeDto>() {
            // Called with a page number. It returns that page's users, or null when the response
            // or its success part is missing.
            override suspend fun executeRequest(page: Int): List<EmployeesEmployeeDto>? {
                val response = retrofitService.getEmployeesByFilters(
                    managerId = (parentId as? ParentId.Manager)?.id,
                    groupId = (parentId as? ParentId.Group)?.id,
                    json = bodyDto,
                    page = page
                )
                response?.success?.let {
                    // The server's pagination meta is handed to the executor before this page's
                    // users are returned.
                    setPagination(it.meta.pagination)

                    return it.users
                }
                return null
            }
        }
            .run()
            .map(converter::mapToEmployeeListBean)
            .also(employeeRepository::addList)
    }

    /**
     * Counts the users for the same filter body as getUsersByFilters, in one request, with no
     * paging and no repository update.
     */
    suspend fun getUsersCount(
        parentId: ParentId,
        formFilter: MultiTreeNode<FormFilterRepository.FormFilterBody>,
        groupFilter: MultiTreeNode<GroupFilterRepository.GroupFilterBody>
    ): BaseElberexBean<UsersCountResponse, Any> {
        return retrofitService.getUserList(
            (parentId as? ParentId.Manager)?.id,
            (parentId as? ParentId.Group)?.id,
            mapToFilterRequest(formFilter, groupFilter)
        )
    }

    /**
     * Top-level groups with no manager or group scope. checkError runs on the result, and the
     * method declares MaintenanceException and UpdateException.
     */
    @Throws(MaintenanceException::class, UpdateException::class)
    suspend fun getRootGroups(page: Int): BaseMetaElberexBean<GroupsDto, Any> {
        return retrofitService.getRootGroups(managerId = null, groupId = null, page = page)
            .also(errorChecker::checkError)
    }

    /**
     * The user's saved filters; filterName is passed straight through, null included.
     */
    suspend fun getUserFilters(filterName: String? = null): BaseElberexBean<UserFiltersListDto, Any> {
        return retrofitService.getUserFilters(filterName)
    }

    suspend fun saveUserFilter(filter: UserFilterDto): BaseElberexBean<SaveUserFilterDto, Any> {
        return retrofitService.saveUserFilter(filter)
    }

    /**
     * Root groups for team selection, returned as received.
     */
    suspend fun getTeams(): ResponseDto<SelectRootGroupResponse> {
        return retrofitService.getTeamRootGroups()
    }

    /**
     * Builds {"filter": {"forms": [...], "groups": [...]}} from the two filter trees. Forms come
     * from the children of the form tree's root, each a question whose children are answers.
     * Groups come from the checked nodes of the group tree, bucketed by the top-level group above
     * each one.
     */
    private fun mapToFilterRequest(
        formFilter: MultiTreeNode<FormFilterRepository.FormFilterBody>,
        groupFilter: MultiTreeNode<GroupFilterRepository.GroupFilterBody>
    ) = JsonObject().apply {
        // Keyed by question id, so two questions with the same id keep only the later one's
        // answers. Two questions with null ids both fall back to 0 and collide the same way.
        val questionIdToAnswerIdsMap = mutableMapOf<Int, List<String>>()
        // Only direct children of the root are treated as questions; a question with no answer
        // children is skipped entirely.
        formFilter.subtrees().forEach { predefinedListNode ->
            if (predefinedListNode.subtrees().isNotEmpty()) {
                val questionId = predefinedListNode.data().id ?: 0
                val selectedAnswers = mutableListOf<String>()
                predefinedListNode.subtrees().forEach { answerNode ->
                    if (answerNode.data().state == FilterState.CHECKED) {
                        // Only CHECKED answers count, and their values are sent as strings; a
                        // checked answer with a null value is dropped.
                        answerNode.data().value?.let(selectedAnswers::add)
                    }
                }
                // Stored even when nothing is checked; the empty list is filtered out when the
                // JSON is written.
                questionIdToAnswerIdsMap[questionId] = selectedAnswers
            }
        }
        add("filter", JsonObject().apply {
            add("forms", JsonArray().apply {
                // Example: question 4 with checked answers "a" and "b" writes {"id": 4, "answers":
                // ["a", "b"]}. A question with no checked answers writes nothing.
                questionIdToAnswerIdsMap.forEach { (questionId, answerIds) ->
                    if (answerIds.isNotEmpty()) {
                        add(JsonObject().apply {
                            addProperty("id", questionId)
                            add("answers", JsonArray().apply {
                                answerIds.forEach(::add)
                            })
                        })
                    }
                }
            })
            val rootGroupIdToGroupIdMap = mutableListOf<Pair<Int?, Int>>()
            // Runs over the group tree's nodes as its forEach yields them. Unchecked nodes, and
            // checked nodes without an id, add nothing.
            groupFilter.forEach { treeNode: TreeNode<GroupFilterRepository.GroupFilterBody> ->
                if (treeNode.data().state == FilterState.CHECKED) {
                    val groupId = treeNode.data().id
                    // The path is cast to LinkedList and read by index, and its element at index 1
                    // is taken as the top-level group that owns this node. A checked node
                    // therefore needs at least two entries in its path.
                    val path =
                        groupFilter.path(treeNode) as LinkedList<TreeNode<GroupFilterRepository.GroupFilterBody>>
                    val rootNode = path[1]
                    // A top-level node with a null id yields a null root id, which Gson's
                    // addProperty writes as JSON null in root_id.
                    val rootGroupId = rootNode?.data()?.id
                    if (groupId != null) {
                        rootGroupIdToGroupIdMap.add(rootGroupId to groupId)
                    }
                }
            }
            // groupBy keeps keys in first-seen order and ids in visit order. Example: checked 7
            // and 8 under root 3, and 12 under root 4, give [(3, [7, 8]), (4, [12])].
            val groupedMap = rootGroupIdToGroupIdMap.groupBy { it.first }

            add("groups", JsonArray().apply {
                groupedMap.forEach { (rootGroupId, groupIds) ->
                    add(JsonObject().apply {
                        addProperty("root_id", rootGroupId)
                        add("ids", JsonArray().apply {
                            groupIds.forEach { (_, groupId) ->
                                add(groupId)
                            }
                        })
                        // Always sent as an empty array; no checked group is placed here.
                        add("ids_with_inheritance", JsonArray())
                    })
                }

            })
        })
    }

    /**
     * Maps an app content type to the API path segment for material endpoints, for example "task"
     * to "tasks" and "trajectory" to "learning_track". "tests" and "events" map to themselves, and
     * unknown values pass through.
     */
    private fun String.getPathFromContentType() = when (this) {
        CONTENT_TYPE_INTERVIEW -> {
            MODULE_NAME_INTERVIEW
        }

        CONTENT_TYPE_TRAJECTORY -> {
            MODULE_NAME_TRACKS
        }

        CONTENT_TYPE_EVENTS -> {
            MODULE_NAME_EVENTS
        }

        CONTENT_TYPE_TASK -> {
            MODULE_NAME_TASKS
        }

        CONTENT_TYPE_TEST -> {
            MODULE_NAME_TESTS
        }

        CONTENT_TYPE_PROGRAM -> {
            MODULE_NAME_PROGRAMS
        }

        else -> {
            this
        }
    }

    /**
     * Maps an app content type to the material type used in query values. Tracks and programs
     * share "learning_materials", "task" becomes "tasks", and unknown values pass through.
     */
    private fun convertContentTypeToDtoType(contentType: String): String {
        return when (contentType) {
            CONTENT_TYPE_INTERVIEW -> {
                MATERIAL_TYPE_INTERVIEW
            }

            CONTENT_TYPE_TRAJECTORY -> {
                MATERIAL_TYPE_LEARNING_MATERIALS
            }

            CONTENT_TYPE_EVENTS -> {
                MATERIAL_TYPE_EVENT
            }

            CONTENT_TYPE_TASK -> {
                MATERIAL_TYPE_TASK
            }

            CONTENT_TYPE_TEST -> {
                MATERIAL_TYPE_TEST
            }

            CONTENT_TYPE_PROGRAM -> {
                MATERIAL_TYPE_LEARNING_MATERIALS
            }

            else -> {
                contentType
            }
        }
    }

    /**
     * Turns a track node's entity type into an app content type. Only "learning_program" and
     * "event" are known; anything else, null included, becomes "unsupported".
     */
    private fun convertNodeEntityTypeToContentType(entityType: String?): String {
        return when (entityType) {
            ENTITY_TYPE_PROGRAM -> {
                CONTENT_TYPE_PROGRAM
            }

            ENTITY_TYPE_EVENTS -> {
                CONTENT_TYPE_EVENTS
            }

            else -> {
                "unsupported"
            }
        }
    }

    /**
     * Turns an answer status into the attempt-list status filter. "rejected" becomes "refinement";
     * "accepted", null and unknown values give null, so no status value is passed.
     */
    private fun convertAnswerStatusConstantToStatusDto(status: String?): String? {
        return when (status) {
            ANSWER_STATUS_COMPLETED -> {
                MATERIAL_STATUS_COMPLETED
            }

            ANSWER_STATUS_FAILED -> {
                MATERIAL_STATUS_FAILED
            }

            ANSWER_STATUS_REJECTED -> {
                MATERIAL_STATUS_REFINEMENT
            }

            ANSWER_STATUS_NOT_STARTED -> {
                MATERIAL_STATUS_NOT_STARTED
            }

            ANSWER_STATUS_CHECKING -> {
                MATERIAL_STATUS_CHECKING
            }

            else -> {
                null
            }
        }
    }

    /**
     * Turns a review decision into the value sent with the review. "failed" becomes "declined",
     * "rejected" becomes "refinement" and "accepted" stays; any other value is sent unchanged.
     */
    private fun convertReviewStatusToReviewDto(status: String): String {
        return when (status) {
            ANSWER_STATUS_ACCEPTED -> {
                REVIEW_STATUS_ACCEPTED
            }

            ANSWER_STATUS_FAILED -> {
                REVIEW_STATUS_FAILED
            }

            ANSWER_STATUS_REJECTED -> {
                REVIEW_STATUS_REJECTED
            }

            else -> {
                status
            }
        }
    }

    /**
     * Maps a node statistic status to StatusMaterial. The server spells these "appointed" and
     * "fail"; null, "failed" or any other value falls back to ASSIGNED.
     */
    private fun convertNodeStatusToMaterialStatus(nodeStatus: String?): StatusMaterial {
        return when (nodeStatus) {
            NODE_STATUS_ASSIGNED -> {
                StatusMaterial.ASSIGNED
            }

            NODE_STATUS_IN_PROGRESS -> {
                StatusMaterial.IN_PROGRESS
            }

            NODE_STATUS_COMPLETED -> {
                StatusMaterial.SUCCESS
            }

            NODE_STATUS_FAILED -> {
                StatusMaterial.FAILURE
            }

            NODE_STATUS_CHECKING -> {
                StatusMaterial.ON_CHECKING
            }

            else -> {
                StatusMaterial.ASSIGNED
            }
        }
    }

    /**
     * Same table as the node statuses, applied to the track's own status, with the same ASSIGNED
     * fallback.
     */
    private fun convertTrackStatus(trackStatStatus: String?): StatusMaterial {
        return when (trackStatStatus) {
            TRACK_STAT_ASSIGNED -> {
                StatusMaterial.ASSIGNED
            }

            TRACK_STAT_IN_PROGRESS -> {
                StatusMaterial.IN_PROGRESS
            }

            TRACK_STAT_SUCCESS -> {
                StatusMaterial.SUCCESS
            }

            TRACK_STAT_FAILURE -> {
                StatusMaterial.FAILURE
            }

            TRACK_STAT_CHECKING -> {
                StatusMaterial.ON_CHECKING
            }

            else -> {
                StatusMaterial.ASSIGNED
            }
        }
    }

    /**
     * Maps the numeric user status of an event node to an EventStatus using the EVENT_STATUS
     * constants. Null or any other number gives Available, so nodes without a user status also get
     * Available.
     */
    private fun getEventStatus(userStatus: Int?): NodeModel.Status.EventStatus {
        return when (userStatus) {
            EVENT_STATUS_AVAILABLE -> {
                NodeModel.Status.EventStatus.Available()
            }

            EVENT_STATUS_REQUESTED -> {
                NodeModel.Status.EventStatus.Requested()
            }

            EVENT_STATUS_CONFIRMED -> {
                NodeModel.Status.EventStatus.Confirmed()
            }

            EVENT_STATUS_WAIT_CONFIRM -> {
                NodeModel.Status.EventStatus.WaitConfirm()
            }

            EVENT_STATUS_PARTICIPATED -> {
                NodeModel.Status.EventStatus.Participated()
            }

            EVENT_STATUS_REJECTED -> {
                NodeModel.Status.EventStatus.Rejected()
            }

            EVENT_STATUS_MISSED -> {
                NodeModel.Status.EventStatus.Missed()
            }

            else -> {
                NodeModel.Status.EventStatus.Available()
            }
        }
    }

    /**
     * Material modules for the parent scope. An error payload becomes a CodeException; otherwise
     * the success list is returned.
     */
    suspend fun getModules(parentId: ParentId): List<ModuleDto> {
        return retrofitService.getModules(
            (parentId as? ParentId.Manager)?.id,
            (parentId as? ParentId.Group)?.id
        )!!.let { response ->
            response.error?.let { error ->
                throw CodeException(error.code, error.message)
            }
            response.success
        }
    }

    /**
     * Status breakdown for one material. The app type is converted as in getMaterials, and a null
     * response becomes an empty bean.
     */
    suspend fun getMaterialStatusList(
        materialType: String,
        materialId: Int,
        parentId: ParentId,
    ): BaseElberexBean<MaterialStatusListDto, Any> {
        val type = convertContentTypeToDtoType(materialType)
        return retrofitService.getMaterialStatuses(
            type,
            materialId,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id
        ) ?: BaseElberexBean()
    }

    /**
     * Paged attempt list. Type and status are converted first, checkRequired is sent as an Int via
     * toInt, and a null response becomes an empty ResponseDto. perPage defaults to 20 and search
     * to an empty string.
     */
    suspend fun getMaterialAttemptList(
        materialType: String,
        materialId: Int?,
        status: String?,
        checkRequired: Boolean,
        parentId: ParentId,
        page: Int,
        perPage: Int = 20,
        search: String = "",
    ): ResponseDto<MaterialAttemptListDto> {
        val type = convertContentTypeToDtoType(materialType)
        // A status with no mapping, such as "accepted", becomes null here.
        val statusType = convertAnswerStatusConstantToStatusDto(status)
        val checkingType = checkRequired.toInt()
        return retrofitService.getMaterialAttempts(
            materialType = type,
            materialId = materialId,
            status = statusType,
            checkRequired = checkingType,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id,
            search = search,
            page = page,
            perPage = perPage
        ) ?: ResponseDto()
    }

    /**
     * Sends a manager's decision on a task attempt. The decision and the type are converted, each
     * reviewed field carries exactly one reviewer comment, and the overall comment may be null.
     */
    suspend fun sendTaskAnswerReview(
        parentId: ParentId,
        materialType: String,
        attemptId: Int,
        status: String,
        fields: List<TaskAnswerReviewModel>,
        comment: String?,
    ): ResponseDto<Boolean> {
        val type = convertContentTypeToDtoType(materialType)
        val statusDto = convertReviewStatusToReviewDto(status)
        // Example: a model with id 3, type "text" and comment "redo" becomes ReviewedFieldDto(3,
        // "text", [ReviewerCommentDto("redo")]).
        val fieldsDtos =
            fields.map { model -> ReviewedFieldDto(model.id, model.type, listOf(ReviewerCommentDto(model.reviewerComment))) }
        val body = ManagerReviewResponseDto(
            statusDto,
            fieldsDtos,
            comment,
        )
        return retrofitService.sendTaskAnswerReview(
            materialType = type,
            attemptId = attemptId,
            body = body,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id,
        )
    }

    /**
     * A module's categories, paged and optionally searched, with no error check and no fallback.
     */
    suspend fun getCategories(
        moduleId: Int,
        parentId: ParentId,
        query: String?,
        page: Int,
    ): BaseElberexBean<CategoryResponseDto, Any> {
        return retrofitService.getCategories(
            moduleId = moduleId,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id,
            query = query,
            page = page,
        )
    }

    /**
     * Users assigned within a module, optionally narrowed by type. A null response becomes an
     * empty bean.
     */
    suspend fun getAssignedUsers(
        moduleId: Int,
        parentId: ParentId,
        type: String? = null,
    ): BaseElberexBean<UsersByFiltersResponse, Any> {
        return retrofitService.getAssignedUsers(
            moduleId = moduleId,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id,
            type = type,
        ) ?: BaseElberexBean()
    }

    /**
     * Checking widget data for the parent scope, returned as received.
     */
    suspend fun getCheckingWidget(parentId: ParentId): ResponseDto<CheckingWidgetDto> {
        return retrofitService.getCheckingWidget(
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id,
        )
    }

    /**
     * Deletes a comment on a task attempt. The path is always tasks, and the response is
     * discarded.
     */
    suspend fun removeTaskComment(
        attemptId: Int,
        commentId: Int,
        parentId: ParentId
    ) {
        retrofitService.removeComment(
            MODULE_NAME_TASKS,
            attemptId = attemptId,
            commentId = commentId,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id
        )
    }

    /**
     * Builds a TrackDetailsModel for one user's learning track from the raw DTO, converting node
     * and track statuses, deadlines, progress and points. An error payload throws CodeException,
     * with code 0 when the server sends none.
     */
    suspend fun getUserTrackDetails(trackId: Int, userId: Int, parentId: ParentId): TrackDetailsModel {
        val dto = retrofitService.getTrackDetails(
            trackId = trackId,
            userId = userId,
            managerId = (parentId as? ParentId.Manager)?.id,
            groupId = (parentId as? ParentId.Group)?.id
        )
        // Read before the error check. A user absent from the repository leaves userName empty.
        val user = employeeRepository.get(userId)
        dto.error?.let { error ->
            throw CodeException(error.code ?: 0, error.message)
        }
        // latest start or end time over all nodes
        var totalTime = 0
        // Each node becomes a NodeModel. A null success or node list gives an empty list, but a
        // null success then fails at the track lookup below.
        val materials = dto.success?.nodes?.map { node ->
            val deadline = node.deadlineForPassingAt?.let { deadline ->
                NodeModel.Deadline(
                    deadlineProvider.getDeadlineStatus(
                        deadline,
                        node.deadlineForPassingNoticeForTime ?: 0,
                        node.statistic?.endTime ?: 0
                    ),
                    deadline
                )
            }
            // The percent is divided by 100, so 75 becomes 0.75; missing start and end times
            // default to 0.
            val progress = NodeModel.Progress(
                (node.statistic?.percent ?: 0) / 100.0f,
                node.statistic?.startTime ?: 0,
                node.statistic?.endTime ?: 0
            )
            // Points stay null when maxPoints is 0. A null maxPoints still passes the check and
            // gives a maximum of 0.
            val points = node.statistic?.takeIf { it.maxPoints != 0 }?.let { statistic ->
                NodeModel.Points(statistic.points ?: 0, statistic.maxPoints ?: 0)
            }
            // Keeps the largest start or end time seen, later used as lastActive. Example: nodes
            // (start 100, end 250) and (start 300, end 0) give 300.
            totalTime = max(totalTime, max(node.statistic?.startTime ?: 0, node.statistic?.endTime ?: 0))
            // isChecked counts only when it equals 1. The event status is computed for every node,
            // not just event nodes.
            val status = NodeModel.Status(
                convertNodeStatusToMaterialStatus(node.statistic?.status),
                node.statistic?.isChecked == 1,
                getEventStatus(node.statistic?.userStatus)
            )
            // A missing id and name fall back to 0 and an empty string; availability is true only
            // when isAvailable equals 1.
            NodeModel(
                node.entityId ?: 0,
                node.name ?: "",
                convertNodeEntityTypeToContentType(node.entityType),
                progress,
                status,
                node.isAvailable == 1,
                ImageModel(node.imageWide),
                deadline,
                points
            )
        } ?: emptyList()
        // A missing success part or track throws IllegalStateException with no message, after the
        // nodes have already been mapped.
        val learningTrack = dto.success?.learningTrack ?: throw IllegalStateException()
        // The track deadline exists only when deadlineForPassingAt is set. Its status uses the
        // track's own end time, with notice time and end time defaulting to 0.
        val deadline = learningTrack.deadlineForPassingAt?.let { deadline ->
            TrackDetailsModel.Deadline(
                deadlineProvider.getDeadlineStatus(
                    deadline,
                    learningTrack.deadlineForPassingNoticeForTime ?: 0,
                    learningTrack.trackStatEndTime ?: 0
                ),
                deadline
            )
        }
        // percent defaults to 0, and lastActive is the latest node time rather than a track field.
        return TrackDetailsModel(
            id = learningTrack.id,
            name = learningTrack.name ?: "",
            userName = user?.name ?: "",
            image = ImageModel(learningTrack.imageWide),
            status = convertTrackStatus(learningTrack.trackStatStatus),
            percent = learningTrack.trackStatPercent ?: 0,
            lastActive = totalTime,
            nodes = materials,
            deadline = deadline,
        )
    }

    companion object {
        /**
         * App-side content types received from callers. They differ from the API's module names
         * and material types below, for example "task" versus "tasks".
         */
        private const val CONTENT_TYPE_TEST = "tests"
        private const val CONTENT_TYPE_TASK = "task"
        private const val CONTENT_TYPE_EVENTS = "events"
        private const val CONTENT_TYPE_INTERVIEW = "interviews"
        private const val CONTENT_TYPE_PROGRAM = "learning_programs"
        private const val CONTENT_TYPE_TRAJECTORY = "trajectory"

        /**
         * Material types sent as query values by the material list, status list, attempt list and
         * review calls.
         */
        private const val MATERIAL_TYPE_LEARNING_MATERIALS = "learning_materials"
        private const val MATERIAL_TYPE_TASK = "tasks"
        private const val MATERIAL_TYPE_TEST = "tests"
        private const val MATERIAL_TYPE_EVENT = "events"
        private const val MATERIAL_TYPE_INTERVIEW = "interviews"

        /**
         * Attempt status filter values produced by convertAnswerStatusConstantToStatusDto.
         */
        private const val MATERIAL_STATUS_NOT_STARTED = "not_started"
        private const val MATERIAL_STATUS_COMPLETED = "completed"
        private const val MATERIAL_STATUS_FAILED = "failed"
        private const val MATERIAL_STATUS_CHECKING = "checking"
        private const val MATERIAL_STATUS_REFINEMENT = "refinement"

        /**
         * Review decisions sent in ManagerReviewResponseDto; a rejection is sent as the refinement
         * status.
         */
        private const val REVIEW_STATUS_ACCEPTED = "accepted"
        private const val REVIEW_STATUS_FAILED = "declined"
        private const val REVIEW_STATUS_REJECTED = MATERIAL_STATUS_REFINEMENT

        /**
         * Path segments returned by getPathFromContentType; programs and tracks use the singular
         * learning_program and learning_track.
         */
        private const val MODULE_NAME_PROGRAMS = "learning_program"
        private const val MODULE_NAME_TASKS = "tasks"
        private const val MODULE_NAME_TESTS = "tests"
        private const val MODULE_NAME_EVENTS = "events"
        private const val MODULE_NAME_TRACKS = "learning_track"
        private const val MODULE_NAME_INTERVIEW = "interviews"

        /**
         * Entity types read from track nodes.
         */
        private const val ENTITY_TYPE_PROGRAM = "learning_program"
        private const val ENTITY_TYPE_EVENTS = "event"

        /**
         * App answer statuses accepted by the two status converters.
         */
        private const val ANSWER_STATUS_NOT_STARTED = "not_started"
        private const val ANSWER_STATUS_COMPLETED = "completed"
        private const val ANSWER_STATUS_ACCEPTED = "accepted"
        private const val ANSWER_STATUS_REJECTED = "rejected"
        private const val ANSWER_STATUS_FAILED = "failed"
        private const val ANSWER_STATUS_CHECKING = "checking"

        /**
         * Node and track status strings share the same values, including "appointed" and "fail".
         */
        private const val NODE_STATUS_ASSIGNED = "appointed"
        private const val NODE_STATUS_IN_PROGRESS = "in_progress"
        private const val NODE_STATUS_COMPLETED = "completed"
        private const val NODE_STATUS_FAILED = "fail"
        private const val NODE_STATUS_CHECKING = "checking"

        private const val TRACK_STAT_ASSIGNED = "appointed"
        private const val TRACK_STAT_IN_PROGRESS = "in_progress"
        private const val TRACK_STAT_SUCCESS = "completed"
        private const val TRACK_STAT_FAILURE = "fail"
        private const val TRACK_STAT_CHECKING = "checking"

        /**
         * Numeric user statuses on event nodes, read by getEventStatus.
         */
        private const val EVENT_STATUS_AVAILABLE = 0
        private const val EVENT_STATUS_REQUESTED = 1
        private const val EVENT_STATUS_CONFIRMED = 2
        private const val EVENT_STATUS_WAIT_CONFIRM = 3
        private const val EVENT_STATUS_PARTICIPATED = 4
        private const val EVENT_STATUS_REJECTED = 5
        private const val EVENT_STATUS_MISSED = 6
    }

}
