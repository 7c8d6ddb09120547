/*
 * Declares the Retrofit endpoints for a manager's team section: filters and employees, group
 * hierarchy, materials and their attempts, answer reviews, reports and saved filters. Every method
 * is a suspend function, so it must be called from a coroutine, and its return type is decoded
 * from the response body. Most calls carry manager_id and group_id query parameters; Retrofit
 * leaves out any query parameter whose value is null, so a null scope sends no parameter at all.
 * Some return types are nullable and others are not, so callers must handle both.
 */
package com.elberex.myteam.services

import com.elberex.authorization.data.requests.GroupsDto
import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.BaseMetaElberexBean
import com.elberex.core.di.annotations.InterfaceLocale
import com.elberex.myteam.data.AveragePassingResponse
import com.elberex.myteam.data.ReportMaterialsResponse
import com.elberex.myteam.data.TeamResultsResponse
import com.elberex.myteam.data.UserActivityResponse
import com.elberex.myteam.data.network.CheckingWidgetDto
import com.elberex.myteam.services.dtos.answers.AnswersResponse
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
import com.elberex.myteam.services.dtos.filter.SelectChildGroupResponse
import com.elberex.myteam.services.dtos.filter.SelectGroupRouteResponse
import com.elberex.myteam.services.dtos.filter.SelectRootGroupResponse
import com.elberex.myteam.services.dtos.filter.UserFilterDto
import com.elberex.myteam.services.dtos.filter.UserFiltersListDto
import com.elberex.myteam.services.dtos.filter.UsersCountResponse
import com.elberex.myteam.services.dtos.material_details.LearningTrackDetailsResponseDto
import com.elberex.myteam.services.dtos.material_details.MaterialFullDetailsResponse
import com.elberex.myteam.services.dtos.material_details.MaterialFullDto
import com.elberex.myteam.services.dtos.material_details.ProgramDetailsResponse
import com.elberex.myteam.services.dtos.material_details.ProgramMaterialResponse
import com.elberex.myteam.services.dtos.materials.MaterialAttemptListDto
import com.elberex.myteam.services.dtos.materials.MaterialStatusListDto
import com.elberex.myteam.services.dtos.materials.MaterialsMaterialDto
import com.elberex.myteam.services.dtos.materials.ModuleDto
import com.elberex.myteam.services.dtos.reviews.ManagerReviewResponseDto
import com.elberex.myteam.services.dtos.tasks.TaskAnswerDto
import com.google.gson.JsonObject

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations, and each relative path is resolved
 * against the client's base URL.
 */
interface MyTeamRetrofitApi {
    /**
     * Filter options for the scope given by manager_id and group_id.
     */
    @GET("myteam/filters")
    suspend fun getFilters(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): BaseElberexBean<MyTeamFilterResponse, Any>

    /**
     * The filter criteria go as a raw JSON body, and page is a query parameter that is left out
     * when null. The result is nullable.
     */
    @POST("myteam/employees/filter")
    suspend fun getEmployeesByFilters(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Body json: JsonObject,
        @Query("page") page: Int?
    ): BaseElberexBean<UsersByFiltersResponse, String>?

    @GET("myteam/employees")
    suspend fun getAllEmployees(
        @Query("manager_id") mangerId: Int?,
        @Query("group_id") groupId: Int?
    ): ResponseDto<List<EmployeesEmployeeDto>>?

    @GET("myteam/employees/groups")
    suspend fun getFilterGroupItems(
        @Query("page") page: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("types[]") groupType: String?,
        @Query("search") search: String?
    ): BaseMetaElberexBean<MyTeamFilterItemResponse, Any>

    /**
     * Also takes the criteria as a raw JSON body, but page is required, and the result is a
     * meta-wrapped list of filter items, like getFilterGroupItems.
     */
    @POST("myteam/employees/form-answers")
    suspend fun getFilterFormAnswers(
        @Query("page") page: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Body json: JsonObject
    ): BaseMetaElberexBean<MyTeamFilterItemResponse, Any>

    /**
     * Categories of one module, with page required; a null search leaves the search parameter out.
     */
    @GET("myteam/materials/categories")
    suspend fun getCategories(
        @Query("module_id") moduleId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("search") query: String?,
        @Query("page") page: Int
    ): BaseElberexBean<CategoryResponseDto, Any>

    /**
     * Unlike most calls here, type is a non-null String, so it is always sent; only search and the
     * scope ids can be left out.
     */
    @GET("myteam/materials")
    suspend fun getMaterials(
        @Query("page") page: Int,
        @Query("module_id") moduleId: Int,
        @Query("type") type: String,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("search") query: String?
    ): ResponseDto<List<MaterialsMaterialDto>>

    /**
     * This is the only endpoint here marked with InterfaceLocale.
     */
    @InterfaceLocale
    @GET("myteam/modules")
    suspend fun getModules(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): BaseElberexBean<List<ModuleDto>, Any>?

    @POST("myteam/groups")
    suspend fun getHierarchy(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("page") page: Int,
        @Body json: JsonObject
    ):BaseElberexBean<GroupsHierarchyResponse, Any>?

    @GET("myteam/group-route/{id}")
    suspend fun getTeamGroupRoute(
        @Path("id") id: Int?
    ): ResponseDto<SelectGroupRouteResponse>

    /**
     * per_page defaults to 20, so callers can pass only the parent id and the page.
     */
    @GET("myteam/select-child-groups/{id}")
    suspend fun getTeamChildGroups(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int = 20
    ): ResponseDto<SelectChildGroupResponse>

    /**
     * Takes no parameters, so unlike its neighbors this request carries no manager or group scope.
     */
    @GET("myteam/select-root-groups")
    suspend fun getTeamRootGroups(): ResponseDto<SelectRootGroupResponse>

    /**
     * The path has no myteam prefix. Page defaults to 0 and per_page to 20.
     */
    @GET("groups/root-groups")
    suspend fun getRootGroups(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("page") page: Int = 0,
        @Query("per_page") perPage: Int = 20
    ): BaseMetaElberexBean<GroupsDto, Any>

    /**
     * Same URL template as getEmployeesForMaterial, but with no status or page, and the body is
     * decoded into MaterialFullDetailsResponse rather than a wrapper.
     */
    @GET("myteam/{materialType}/{materialId}/employees")
    suspend fun getEmployeesForMaterialNew(
        @Path("materialType") materialType: String,
        @Path("materialId") materialId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): MaterialFullDetailsResponse


    /**
     * Filters the same employee list by a required status string and pages it with page; the
     * result is nullable.
     */
    @GET("myteam/{materialType}/{materialId}/employees")
    suspend fun getEmployeesForMaterial(
        @Path("materialType") materialType: String,
        @Path("materialId") materialId: Int?,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("status") status: String,
        @Query("page") page: Int
    ): ResponseDto<MaterialFullDto>?

    @GET("myteam/employees/{user_id}/info")
    suspend fun getInfoEmployee(
        @Path("user_id") employeeId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("withGroups") withGroups : Int = 1
    ): BaseElberexBean<EmployeeDetailsDto, Any>

    /**
     * Report list for the current scope; the result is nullable.
     */
    @GET("myteam/reports")
    suspend fun getReports(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): BaseElberexBean<ReportListDto, Any>?

    @GET("myteam/employees/{userId}/materials")
    suspend fun getEmployeeMaterials(
        @Path("userId") id: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): BaseElberexBean<EmployeeMaterialsResponse, Any>

    /**
     * Statuses for one material; material_type and material_id fill the path segments.
     */
    @GET("myteam/{material_type}/{material_id}/statuses")
    suspend fun getMaterialStatuses(
        @Path("material_type") materialType: String,
        @Path("material_id") materialId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): BaseElberexBean<MaterialStatusListDto, Any>?

    @GET("myteam/widgets/tasks/review-required-widget")
    suspend fun getCheckingWidget(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): ResponseDto<CheckingWidgetDto>

    /**
     * The material type goes in the path while the material id goes in the query. Every nullable
     * filter (material_id, status, check_required_by_manager, search and the scope) is left out
     * when null. page and per_page are always sent.
     */
    @GET("myteam/{material_type}/attempts")
    suspend fun getMaterialAttempts(
        @Path("material_type") materialType: String,
        @Query("material_id") materialId: Int?,
        @Query("status") status: String?,
        @Query("check_required_by_manager") checkRequired: Int?,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("search") search: String?,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): ResponseDto<MaterialAttemptListDto>?

    @GET("myteam/reports/tests_scores")
    suspend fun getTeamResults(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): BaseElberexBean<TeamResultsResponse, Any>?

    @GET("myteam/reports/tests_average_passing")
    suspend fun getAveragePassing(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): BaseElberexBean<AveragePassingResponse, Any>?

    @GET("myteam/reports/users_activity")
    suspend fun getUserActivity(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): BaseElberexBean<UserActivityResponse, Any>?

    @GET("myteam/reports/materials_passing")
    suspend fun getMaterialsPassing(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("material_type") type: String?,
        @Query("module_id") moduleId: Int?
    ): BaseElberexBean<ReportMaterialsResponse, Any>?

    @GET("myteam/employees/assigned")
    suspend fun getAssignedUsers(
        @Query("module_id") moduleId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("type") type: String?
    ): BaseElberexBean<UsersByFiltersResponse, Any>?

    @POST("myteam/employees/filter/count")
    suspend fun getUserList(
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Body json: JsonObject
    ): BaseElberexBean<UsersCountResponse, Any>

    /**
     * The DTO is serialized into the request body by the client's converter.
     */
    @POST("myteam/user-filters/save")
    suspend fun saveUserFilter(
        @Body body: UserFilterDto
    ): BaseElberexBean<SaveUserFilterDto, Any>

    /**
     * The answer_id segment is filled from attemptId, the same attempt id that getTaskAnswer sends
     * as answer_id. The review goes in the body.
     */
    @POST("myteam/{material_type}/answer/{answer_id}/update")
    suspend fun sendTaskAnswerReview(
        @Path("material_type") materialType: String,
        @Path("answer_id") attemptId: Int,
        @Body body: ManagerReviewResponseDto,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): ResponseDto<Boolean>

    /**
     * Deletes one comment from an answer; three path segments identify it.
     */
    @DELETE("myteam/{material_type}/answer/{answer_id}/delete-comment/{comment_id}")
    suspend fun removeComment(
        @Path("material_type") materialType: String,
        @Path("answer_id") attemptId: Int,
        @Path("comment_id") commentId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): ResponseDto<Boolean>

    /**
     * Same URL as getTaskAnswer, but answer_id is nullable and is left out when null, and the body
     * is decoded as a plain AnswersResponse.
     */
    @GET("myteam/{type}/{materialId}/employees/{userId}/answers")
    suspend fun getAnswers(
        @Path("type") type: String,
        @Path("materialId") materialId: Int,
        @Path("userId") userId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("answer_id") answerId: Int?
    ): AnswersResponse


    /**
     * An employee's answer to a task ([answerId] is the attempt), with its fields and reviews.
     */
    @GET("myteam/{type}/{materialId}/employees/{userId}/answers")
    suspend fun getTaskAnswer(
        @Path("type") type: String,
        @Path("materialId") materialId: Int,
        @Path("userId") userId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?,
        @Query("answer_id") answerId: Int
    ): ResponseDto<TaskAnswerDto>

    /**
     * Progress of one employee in one learning program.
     */
    @GET("myteam/employee/{user_id}/progress/learning_program/{program_id}")
    suspend fun getProgramDetails(
        @Path("user_id") userId: Int,
        @Path("program_id") programId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): BaseElberexBean<ProgramDetailsResponse, Any>

    /**
     * Retrofit binds path values by name, so declaring trackId before userId still fills the URL
     * correctly; positional callers must pass the track id first.
     */
    @GET("myteam/employee/{user_id}/progress/learning_track/{learning_track_id}")
    suspend fun getTrackDetails(
        @Path("learning_track_id") trackId: Int,
        @Path("user_id") userId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): ResponseDto<LearningTrackDetailsResponseDto>

    /**
     * One material inside an employee's learning program, identified by three path segments.
     */
    @GET("myteam/employee/{user_id}/progress/learning_program/{program_id}/material/{material_id}")
    suspend fun getProgramMaterial(
        @Path("user_id") userId: Int,
        @Path("program_id") programId: Int,
        @Path("material_id") materialId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): BaseElberexBean<ProgramMaterialResponse, Any>

    /**
     * Saved user filters; a null name leaves the name parameter out. The request carries no
     * manager or group scope.
     */
    @GET("myteam/user-filters")
    suspend fun getUserFilters(
        @Query("name") filterName: String?
    ): BaseElberexBean<UserFiltersListDto, Any>

    /**
     * String constants named for path segments.
     */
    companion object {
        // Values for material-type segments.
        const val PATH_TESTS = "tests"
        const val PATH_TASKS = "tasks"
        const val PATH_INTERVIEWS = "interviews"
        const val PATH_EVENTS = "events"
        // Equals the literal segment in getProgramDetails and getProgramMaterial.
        const val PATH_LEARNING_PROGRAMS = "learning_program"
        // Equals the literal segment in getTrackDetails.
        const val PATH_LEARNING_TRACKS = "learning_track"
    }
}
