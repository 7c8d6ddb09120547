/*
 * Loads a team and group hierarchy from the backend for a team-selection screen and remembers
 * which group or manager entry is selected. Root groups come from one call, and child groups are
 * served page by page through PagedSource. When a group has no children, paging falls back to the
 * last entry of its route. The selection is kept in the KeyValueStore as a "type_id" string, which
 * the companion object encodes and parses. A root-group count is cached in memory and filled
 * lazily on first read.
 */
package com.elberex.myteam.data.repository

import com.elberex.common_api.data.network.ErrorDto
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.CodeException
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.employees.EmployeesInteractor
import com.elberex.myteam.screens.team_select.TeamSelectGroupModel
import com.elberex.myteam.screens.team_select.TeamSelectItemModel
import com.elberex.myteam.screens.team_select.TeamSelectRootGroupModel
import com.elberex.myteam.screens.team_select.TeamSelectRouteModel
import com.elberex.myteam.services.MyTeamRetrofitApi
import com.elberex.myteam.services.dtos.filter.SelectChildGroupResponse
import com.elberex.myteam.services.dtos.filter.SelectGroupRouteResponse
import com.elberex.myteam.services.dtos.filter.SelectRootGroupResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow

class TeamGroupRepository(
    private val api: MyTeamRetrofitApi,
    private val store: KeyValueStore,
    private val userStorage: UserStorage,
) {
    /**
     * Null means the count was never loaded, the last load failed, or the response had no
     * byGroups. It is shared by requestGroupsCount and getGroupsCount.
     */
    private var rootGroupCount: Int? = null

    suspend fun getRootGroups(): List<TeamSelectRootGroupModel> {
        val response = api.getTeamRootGroups()
        val success: SelectRootGroupResponse? = response.success
        val error: ErrorDto? = response.error

        // A server error wins over any success payload, and an error without a code is reported as
        // code 0.
        if (error != null) throw CodeException(error.code ?: 0, error.message)

        return success?.byGroups?.map {
            toModel(it)
        }.orEmpty().let {
            // The manager's own email entry is appended after all groups, only for the BOSS role
            // and only when byEmail is present.
            if (success?.byEmail != null && userStorage.user.role == User.Role.BOSS) {
                it + toModel(success.byEmail)
            } else it
        }
    }

    fun getGroupsPaged(id: Int): Flow<PagedSource.ResultPage<Int, TeamSelectGroupModel>> {
        // Paging starts at key 1. Each later key comes from meta.nextPage(), and a null key ends
        // paging.
        val pagedSource = PagedSource(1) { page ->
            loadGroupsPage(id, page)
        }

        return pagedSource.getFlow()
    }

    suspend fun getPathRoute(id: Int): List<TeamSelectRouteModel> {
        return api.getTeamGroupRoute(id).success?.route?.map {
            toModel(it)
        }.orEmpty()
    }

    suspend fun getGroup(groupId: ParentId): TeamSelectItemModel = when (groupId) {
        is ParentId.Manager -> TeamSelectItemModel.Email(groupId.id, 0)
        is ParentId.Group -> api.getTeamChildGroups(groupId.id, 1, 0).success.let {
            // A parent with this exact name raises CodeException 13009. A null response or a null
            // parent raises IllegalStateException instead.
            if (it?.parent?.name == "Unknown group") {
                throw CodeException(13009)
            }

            it?.parent?.let {
                toModel(it)
            } ?: throw(IllegalStateException("group does not exists"))
        }
    }

    suspend fun requestGroupsCount() {
        // Failures other than cancellation are only logged, so getGroupsCount falls back to 0 and retries on the next
        // call.
        runCatching {
            val response = api.getTeamRootGroups()
            val success: SelectRootGroupResponse? = response.success
            val managerGroup = if (userStorage.user.role == User.Role.BOSS) 1 else 0

            // Each group counts itself plus its groupCount. For example, one root entry holding
            // groups with groupCount 2 and null gives 3 + 1 = 4, a second entry with groupCount 0
            // adds 1, and a BOSS adds 1, for 6. If byGroups is null the result stays null.
            rootGroupCount = success?.byGroups?.sumOf { groups ->
                var count = 0

                groups.groups?.forEach { group ->
                    count += (group.groupCount ?: 0) + 1
                }

                count
            }?.plus(managerGroup)
        }.onFailure {
            // Cancellation is rethrown so runCatching does not swallow coroutine cancellation.
            if (it is CancellationException) throw it
            it.printStackTrace()
        }
    }

    suspend fun getGroupsCount(): Int {
        // Once a count is stored it is never refreshed. Only a null value triggers another
        // request.
        if (rootGroupCount == null) {
            requestGroupsCount()
        }

        return rootGroupCount ?: 0
    }

    @Throws(EmployeesInteractor.SelectTeamRequestThrowable::class)
    fun getCurrentId(): ParentId {
        // Strict variant: with nothing stored it always throws, while tryGetCurrentId can fall
        // back for a BOSS.
        return fromString(store.getString(KeySelectedId))
            ?: throw EmployeesInteractor.SelectTeamRequestThrowable()
    }

    @Throws(EmployeesInteractor.SelectTeamRequestThrowable::class)
    fun tryGetCurrentId(): ParentId {
        fromString(store.getString(KeySelectedId))?.let {
            return it
        }

        return if (userStorage.user.role == User.Role.BOSS)
            // This fallback is returned but not written to the store.
            ParentId.Manager(userStorage.user.id)
        else
            throw EmployeesInteractor.SelectTeamRequestThrowable()
    }

    fun setCurrentId(id: ParentId) {
        store.setString(KeySelectedId, Companion.toString(id))
    }

    private suspend fun loadGroupsPage(
        id: Int,
        page: Int
    ): PagedSource.Page<Int, TeamSelectGroupModel> {
        var response =
            api.getTeamChildGroups(id, page).success

        if (response?.groups?.isEmpty() == true) {
            // Если в дочерних групах пусто, идем к родителю и запрашиваем его.
            // Если у записи не указан родитель - выкинем ошибку
            response = getPathRoute(id).lastOrNull()?.let {
                // The same page number is reused against the parent. If this call yields no
                // success, the elvis below also throws NoParentIdThrowable.
                api.getTeamChildGroups(it.id, page).success
            } ?: throw NoParentIdThrowable()
        }

        // A null success on the first request skips the fallback and ends up here.
        if (response == null) {
            throw java.lang.IllegalStateException("no response")
        }

        // Every page holds exactly one model, the parent with its children, and it has no previous
        // key.
        return PagedSource.Page(
            listOf(
                TeamSelectGroupModel(
                    item = response.parent?.let {
                        toModel(it)
                    }
                        ?: throw(IllegalStateException("not parent value")),
                    groups = response.groups?.map {
                        toModel(it)
                    } ?: emptyList()
                )
            ),
            response.meta?.nextPage(),
            null,
        )
    }

    private fun toModel(dto: SelectRootGroupResponse.RootGroupDto): TeamSelectRootGroupModel =
        TeamSelectRootGroupModel(
            name = dto.name.orEmpty(),
            groups = dto.groups?.map(::toModel).orEmpty()
        )

    private fun toModel(dto: SelectRootGroupResponse.RootGroupDto.GroupDto) =
        TeamSelectItemModel.Group(
            id = dto.id,
            name = dto.name.orEmpty(),
            groupsCount = dto.groupCount ?: 0,
            usersCount = dto.userCount ?: 0
        )

    /**
     * The entry takes the current user's id as managerId and has a null name.
     */
    private fun toModel(dto: SelectRootGroupResponse.RootEmailDto) =
        TeamSelectRootGroupModel(
            name = null,
            groups = listOf(
                TeamSelectItemModel.Email(
                    managerId = userStorage.user.id,
                    usersCount = dto.userCount ?: 0
                )
            )
        )

    private fun toModel(dto: SelectChildGroupResponse.GroupDto) =
        TeamSelectItemModel.Group(
            id = dto.id,
            name = dto.name.orEmpty(),
            groupsCount = dto.groupCount ?: 0,
            usersCount = dto.userCount ?: 0
        )

    private fun toModel(dto: SelectGroupRouteResponse.RouteDto) =
        TeamSelectRouteModel(
            id = dto.id,
            title = dto.name.orEmpty()
        )

    class NoParentIdThrowable : Throwable()

    fun clear() {
        // After clearing, getCurrentId throws until setCurrentId is called again.
        store.setString(KeySelectedId, null)
    }

    companion object {
        const val KeySelectedId = "team_selected_id"
        private const val Split = "_"
        private const val TypeEmail = "email"
        private const val TypeGroup = "group"

        /**
         * For example, Group(42) becomes "group_42" and Manager(7) becomes "email_7".
         */
        fun toString(groupId: ParentId): String {
            return when (groupId) {
                is ParentId.Manager -> "${TypeEmail}$Split${groupId.id}"
                is ParentId.Group -> "${TypeGroup}$Split${groupId.id}"
            }
        }

        fun fromString(value: String?): ParentId? {
            // Null input or an unknown prefix gives null, and "group_42" gives Group(42). A known
            // prefix without a following numeric id throws instead of returning null.
            val split = value?.split(Split) ?: return null
            return when (split.firstOrNull()) {
                TypeEmail -> ParentId.Manager(split[1].toInt())
                TypeGroup -> ParentId.Group(split[1].toInt())
                else -> null
            }
        }
    }
}
