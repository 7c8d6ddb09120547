/*
 * Builds the component list for the team screen of one ParentId and manages the filters that shape
 * it. getUsers adds entries in a fixed order. It may first add a widget for another manager. With
 * form or group filters selected it adds only filtered users. Without filters it adds a reports
 * group, a tasks widget and then the employee list. Last come a managers group and a users group,
 * whose header margins depend on how many entries came before them. The filter methods read and
 * write the same form, group and report-filter repositories that getUsers consults through
 * hasFilters and isDefaultFilter.
 */
package com.elberex.myteam.screens.employees

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ArcSectorComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.GroupComponent
import com.elberex.core.data.HeaderComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageErrorDescComponent
import com.elberex.core.data.ImageStyleComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.ColorProvider
import com.elberex.core.providers.ErrorDescProvider
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.services.CodeException
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.utils.tree_structure.multinode.MultiTreeNode
import com.elberex.core.view.SectorItemWithoutContext
import com.elberex.core.toBoolean
import com.elberex.myteam.data.EmployeeRepository
import com.elberex.myteam.data.FilterDataOptionsConverter
import com.elberex.myteam.data.FilterRepository
import com.elberex.myteam.data.MyTeamModuleSettingsProvider
import com.elberex.myteam.data.Reports
import com.elberex.myteam.data.beans.EmployeeListBean
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.repository.TeamGroupRepository
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.form.FormFilterRepository
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterRepository
import com.elberex.myteam.screens.team_select.TeamSelectItemModel
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.myteam.services.dtos.filter.UserFilterDto
import com.elberex.myteam.usecase.GetCheckCountUseCase
import com.elberex.myteam.usecase.GetModuleListUseCase
import com.elberex.screens.types.base.interactor.Interactor

/**
 * Every collaborator is resolved once from the application assembly when the interactor is
 * constructed, so the assembly must already hold these instances by then.
 */
class EmployeesInteractor : Interactor() {

    private val api: MyTeamApiService =
            BaseApp.application.assembly.getInstance(MyTeamApiService::class.java)

    private val teamRepository: TeamGroupRepository =
            BaseApp.application.assembly.getInstance(TeamGroupRepository::class.java)

    private val stringProvider: MyTeamStringProvider =
            BaseApp.application.assembly.getInstance(MyTeamStringProvider::class.java)

    private val networkStateProvider: NetworkStateProvider =
            BaseApp.application.assembly.getInstance(NetworkStateProvider::class.java)

    private val settingsProvider: MyTeamModuleSettingsProvider =
            BaseApp.application.assembly.getInstance(MyTeamModuleSettingsProvider::class.java)

    private val errorDescProvider: ErrorDescProvider =
            BaseApp.application.assembly.getInstance(ErrorDescProvider::class.java)

    private val userStorage: UserStorage =
            BaseApp.application.assembly.getInstance(UserStorage::class.java)

    private val colorProvider: ColorProvider =
            BaseApp.application.assembly.getInstance(ColorProvider::class.java)

    private val formRepository: FormFilterRepository =
            BaseApp.application.assembly.getInstance(FormFilterRepository::class.java)

    private val groupRepository: GroupFilterRepository =
            BaseApp.application.assembly.getInstance(GroupFilterRepository::class.java)

    private val filterRepository: FilterRepository =
            BaseApp.application.assembly.getInstance(FilterRepository::class.java)

    private val filterConverter: FilterDataOptionsConverter =
            BaseApp.application.assembly.getInstance(FilterDataOptionsConverter::class.java)

    private val employeeRepository: EmployeeRepository =
            BaseApp.application.assembly.getInstance(EmployeeRepository::class.java)

    class SelectTeamRequestThrowable : Throwable()

    /**
     * Returns the team group to offer for switching. It returns null when another manager's
     * subtree is shown, because only the current user's own teams are switchable here.
     */
    suspend fun getGroup(parentId: ParentId): TeamSelectItemModel? {
        if (parentId is ParentId.Manager) {
            if (parentId.id != userStorage.getUser().id) {
                return null
            }
        }
        // With zero or one group there is nothing to choose between, so no group is returned even
        // for the current user.
        if (teamRepository.getGroupsCount() <= 1) return null
        return teamRepository.getGroup(parentId)
    }

    /**
     * Assembles the screen's entries in display order. Header margins below use result.size, so
     * each entry must be added before the groups that follow it are built.
     */
    suspend fun getUsers(parentId: ParentId): List<ComponentData> {
        val result = mutableListOf<ComponentData>()

        val userId = userStorage.getUser().id

        // The manager widget appears only when drilling into someone else's team. It also needs
        // employeeRepository.get to find that manager; if it returns null, no widget is added.
        if (parentId is ParentId.Manager) {
            if (parentId.id != userId) {
                employeeRepository.get(parentId.id)?.let { manager ->
                    val data = ComponentData(
                        IdComponent(Reports.TypeManagerWidgetId),
                        ImageComponent(
                            image = manager.image,
                        ),
                        ImageErrorDescComponent(
                            image = errorDescProvider.getAvatarStubDark(),
                        ),
                        TitleDescriptionComponent(
                            title = manager.name,
                            description = stringProvider.managerWidgetTitle,
                        ),
                        TypeIdComponent(0),
                        ItemComponent(manager),
                    )
                    result.add(data)
                }
            }
        }

        // When any filter is selected, only the filtered employees are loaded, and the reports
        // group and tasks widget are skipped entirely.
        var items = if (hasFilters()) {
            val formFilters = formRepository.fetch()
            val groupFilters = groupRepository.fetch()
            getUsersByFilters(parentId, formFilters, groupFilters).toMutableList()
        } else {
            // Missing settings give null here, which is treated the same as reports being
            // unavailable.
            val reportsAdapter = settingsProvider.getSettings()?.isReportsAvailable
            if (reportsAdapter == true) {
                // Refreshes report filters from the network first, because the description and
                // isDefaultFilter lookups below read them through getByName.
                filterRepository.fetch(forceNetwork = true)
                val response = api.getReports(parentId = parentId)
                val reportDto = response.success
                reportDto?.reports?.let { reports ->
                    if (reports.isNotEmpty()) {
                        val components = reports.map { report ->
                            ComponentData().apply {
                                val id = getReportIdByType(report.type)
                                val title = getReportTitleByType(report.type)
                                val description = getReportDescriptionByType(report.type)
                                val filterName = getFilterNameByType(report.type)
                                this += IdComponent(id = id)
                                // A report with no percent is drawn as 0 out of 100.
                                this += ProgressComponent(report.percent ?: 0f, 100f)
                                this += TitleDescriptionComponent(
                                    title = title,
                                    description = description,
                                )

                                // Unknown report types have no filter name, so they get neither an
                                // IsNew mark nor a type string. Known types are marked new only
                                // when their stored filter exists and is flagged as not default.
                                filterName?.let { name ->
                                    if (isDefaultFilter(name).not()) {
                                        this += IsNewComponent
                                    }
                                    this += TypeStringComponent(name)
                                }
                            }
                        }
                        val header = ComponentData().apply {
                            this += HeaderComponent(
                                stringProvider.teamReportsGroupTitle,
                                0,
                                0,
                                0,
                                false,
                            )
                        }

                        // The reports group is added only when the response holds at least one
                        // report. A failed response (null success) or an empty list adds nothing.
                        val data = ComponentData(
                            GroupComponent(
                                header = header,
                                items = components,
                            ),
                            IdComponent(Reports.TypeReportsGroup),
                        )
                        result.add(data)
                    }
                }
            }
            // Failures while counting tasks are only printed, so the employee list still loads
            // without the tasks widget.
            try {
                val modules = BaseApp.application.assembly.getInstance(GetModuleListUseCase::class.java).execute(parentId)
                // The tasks widget is shown only if some module lists "task" among its content
                // types.
                if (modules.any { it.contentTypes.contains("task") }) {
                    BaseApp.application.assembly.getInstance(GetCheckCountUseCase::class.java).execute(parentId).let { taskCount ->
                        val element = ComponentData {
                            +IsNewCountComponent(taskCount)
                            +TypeStringComponent("task")
                            +IdComponent(Reports.TypeTasksWidgetId)
                        }
                        result += element
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // The value of this try becomes items. A CodeException is passed up to the caller,
            // while any other error yields an empty list and so no employee groups.
            try {
                api.getEmployees(parentId = parentId).toMutableList()
            } catch (e: Throwable) {
                if (e is CodeException) {
                    throw e
                } else {
                    mutableListOf()
                }
            }
        }

        // Every employee, chiefs included, gets a card in the users group. Chiefs also get a
        // second card in the managers group below.
        val usersComponents = items.map { dto ->
            val description = stringProvider.getUserMaterialProgressDescription(
                currentMaterials = dto.totalPassedMaterials,
                allMaterials = dto.totalMaterials
            )
            // When no materials are assigned, every sector value is forced to 0 so the arc draws
            // empty.
            val hasMaterials = dto.totalMaterials > 0

            // Arc sectors are ordered not started, failed, passed, with total set to
            // totalMaterials. For example, 10 materials with 5 not started, 1 failed and 4 passed
            // draw slices of 5, 1 and 4 out of 10.
            ComponentData(
                IdComponent(dto.id),
                TitleDescriptionComponent(
                    title = dto.name,
                    description = description,
                ),
                ArcSectorComponent(
                    items = arrayOf(
                        SectorItemWithoutContext(
                            colorRes = colorProvider.getAppointedColor(),
                            value = if (hasMaterials) dto.totalNotStartedMaterials.toFloat() else 0F
                        ),
                        SectorItemWithoutContext(
                            colorRes = colorProvider.getWrongColor(),
                            value = if (hasMaterials) dto.totalFailedMaterials.toFloat() else 0F
                        ),
                        SectorItemWithoutContext(
                            colorRes = colorProvider.getCorrectColor(),
                            value = if (hasMaterials) dto.totalPassedMaterials.toFloat() else 0F
                        )
                    ),
                    total = dto.totalMaterials
                ),
                if (dto.lastActiveDate.isNotEmpty()) {
                    // The server date string is shown as is. If it is empty, the no-activity text
                    // stands in its place.
                    StringDateComponent(date = dto.lastActiveDate)
                } else {
                    StringDateComponent(date = stringProvider.userNotActivityInList)
                },
                TypeIdComponent(2),
                ItemComponent(dto),
            )
        }

        // With no employees, neither group is added and the employee cache is left untouched.
        if (usersComponents.isNotEmpty()) {
            if (parentId is ParentId.Manager) {
                // A managers group is built only inside a manager's subtree, and only from
                // employees flagged isChief.
                val managersComponents = items.filter { it.isChief }.map { dto ->
                    val description = stringProvider.getManagerUserCount(dto.employeesCount)

                    // The current user's own avatar falls back to the dark stub, while other
                    // managers use the regular stub.
                    val errorResource = if (dto.id == userId) {
                        errorDescProvider.getAvatarStubDarkResource()
                    } else {
                        errorDescProvider.getAvatarStubResource()
                    }

                    ComponentData(
                        IdComponent(dto.id),
                        TypeIdComponent(1),
                        TitleDescriptionComponent(
                            title = dto.name,
                            description = description
                        ),
                        ImageStyleComponent(1),
                        ImageComponent(image = dto.image),
                        ImageErrorComponent(errorResource),
                        ItemComponent(dto),
                    ).apply {
                        // A manager with zero employees is locked, since there is no subtree to
                        // open.
                        if (dto.employeesCount == 0) {
                            this += IsLockComponent
                        }
                    }
                }

                if (managersComponents.isNotEmpty()) {
                    val managersData = ComponentData().apply {
                        // marginBottom counts the entries already added. For example, a manager
                        // widget, a reports group and a tasks widget give 3.
                        this += HeaderComponent(
                            title = stringProvider.managersGroupTitle,
                            marginBottom = result.size
                        )
                    }

                    val managersGroup = ComponentData(
                        GroupComponent(
                            header = managersData,
                            items = managersComponents
                        ),
                        IdComponent(Reports.TypeManagersGroup),
                    )

                    result += managersGroup
                }
            }

            val data = ComponentData().apply {
                // This is computed after the managers group was added, so the margin is one larger
                // than that group's margin when it exists.
                this += HeaderComponent(
                    title = stringProvider.getUsersGroupTitle(usersComponents.size),
                    marginBottom = result.size
                )
            }

            val employeesGroup = ComponentData(
                GroupComponent(
                    header = data,
                    items = usersComponents
                ),
                IdComponent(Reports.TypeUsersGroup),
            )

            result += employeesGroup

            // Stores the loaded employees in the repository once the groups are built.
            employeeRepository.addList(items)
        }

        return result.toList()
    }

    /**
     * Unknown or null report types get an empty title.
     */
    private fun getReportTitleByType(type: String?) = when (type) {
        "tests_average_passing" -> stringProvider.reportTestsAveragePassingTitle
        "users_activity" -> stringProvider.reportUsersActivityTitle
        "materials_passing" -> stringProvider.reportMaterialsPassingTitle
        else -> ""
    }

    private fun getReportDescriptionByType(type: String?) = when (type) {
        "tests_average_passing" -> stringProvider.reportTestsAveragePassingDescription
        "users_activity" -> {
            // countDays is passed through even when the filter or its value is missing, so
            // getActiveUsers may receive null.
            filterRepository.getByName("team_report_user_activity")?.value?.countDays.let {
                stringProvider.getActiveUsers(it)
            }
        }
        "materials_passing" -> stringProvider.reportMaterialsPassingDescription
        else -> ""
    }

    /**
     * These names are the keys used with filterRepository, both for the default check and for the
     * type string handed to the UI.
     */
    private fun getFilterNameByType(type: String?): String? = when (type) {
        "tests_average_passing" -> "team_report_tests_average_passing"
        "users_activity" -> "team_report_user_activity"
        "materials_passing" -> "team_report_materials_passing"
        else -> null
    }

    /**
     * Any type not listed maps to the unknown id rather than failing.
     */
    private fun getReportIdByType(type: String?) = when (type) {
        "tests_average_passing" -> Reports.TypeTestsAveragePassingId
        "users_activity" -> Reports.TypeUsersActivityId
        "materials_passing" -> Reports.TypeMaterialsPassingId
        else -> Reports.TypeUnknownId
    }

    fun isOnline() = networkStateProvider.isConnected()

    /**
     * Passes the current form and group filter trees straight to the API together with the parent.
     */
    suspend fun getUsersByFilters(
        parentId: ParentId,
        formFilter: MultiTreeNode<FormFilterRepository.FormFilterBody>,
        groupFilter: MultiTreeNode<GroupFilterRepository.GroupFilterBody>,
    ) = api.getUsersByFilters(parentId, formFilter, groupFilter)


    /**
     * The filtered path in getUsers is taken if either repository has at least one selected item.
     */
    fun hasFilters() = formRepository.hasSelectedItems() || groupRepository.hasSelectedItems()

    /**
     * Stores the filter again under the same name with its current value. If none is stored, the
     * value passed is null. The returned dto is dropped.
     */
    suspend fun saveReportFilter(filterName: String) {
        val filter = filterRepository.getByName(filterName)
        filterRepository.addFilter(filterName, filter?.value)
    }

    suspend fun clearReportFilter(filterName: String) {
        // Calls addFilter with only the name, so the stored value comes from that method's
        // default.
        filterRepository.addFilter(filterName)
    }

    /**
     * Clears both selections, so the next getUsers call takes the unfiltered path again.
     */
    fun clearFilters() {
        formRepository.clear()
        groupRepository.clear()
    }

    /**
     * Converts the stored filter value into UI options. A missing filter hands null to the
     * converter.
     */
    fun getFilterByName(filterName: String) = filterRepository.getByName(filterName).let { filter ->
        filterConverter.getFilterOptions(filter?.value)
    }

    /**
     * The reverse of getFilterByName: options are converted into filter data, stored under the
     * name, and the saved dto is returned.
     */
    suspend fun saveFilter(
        filterName: String,
        filterOptions: List<FilterOption>,
    ): UserFilterDto = filterRepository.addFilter(
        name = filterName,
        value = filterConverter.getFilterData(arguments = filterOptions)
    )

    /**
     * A missing filter, or one without an isDefault flag, counts as default, so no IsNew mark is
     * shown for it.
     */
    private fun isDefaultFilter(filterName: String): Boolean = filterRepository.getByName(filterName)?.let {
        it.isDefault?.toBoolean()
    } ?: true
}
