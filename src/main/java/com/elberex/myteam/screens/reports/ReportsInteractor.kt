/*
 * Turns each team report answer into an ordered map from a group header component to its rows,
 * kept in insertion order by linkedMapOf so groups come out as built. Each load asks the API for
 * the given group, or the signed-in manager's own team when parentId is null. It lets ErrorChecker
 * check the answer before reading success. Filters are stored by name in FilterRepository and
 * converted to and from options; the activity report reads its period in days from the named
 * filter.
 */
package com.elberex.myteam.screens.reports

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ArcSectorComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.EmptyComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.ColorProvider
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.services.ErrorChecker
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.SectorItemWithoutContext
import com.elberex.myteam.data.FilterDataOptionsConverter
import com.elberex.myteam.data.FilterRepository
import com.elberex.myteam.data.ReportMaterialsResponse
import com.elberex.myteam.data.Reports
import com.elberex.myteam.data.UserActivityResponse
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * Loads a team report and lays it out as groups (a header with IsGroupComponent) of rows: the
 * employees by activity, the materials by how they were passed, the tests by average score, the
 * employees by score. The first group of the activity and passing reports is the arc diagram of
 * the whole. The report filters are the manager's saved user filters (the server applies them).
 */
class ReportsInteractor @Inject constructor(
    private val api: MyTeamApiService,
    private val stringProvider: MyTeamStringProvider,
    private val networkStateProvider: NetworkStateProvider,
    private val errorChecker: ErrorChecker,
    private val colorProvider: ColorProvider,
    private val timeHandler: TimeHandler,
    private val userStorage: UserStorage
) : Interactor() {

    /**
     * Both are looked up from the application's assembly on first use rather than injected.
     */
    private val filterRepository: FilterRepository by lazy {
        BaseApp.getApplication().assembly.getInstance(FilterRepository::class.java)
    }

    private val filterConverter: FilterDataOptionsConverter by lazy {
        BaseApp.getApplication().assembly.getInstance(FilterDataOptionsConverter::class.java)
    }

    val isOnline: Boolean
        get() = networkStateProvider.isConnected()

    /** What is shown offline: the report as empty. */
    fun getEmptyStubItems(id: Int): Map<ComponentData, List<ComponentData>> =
        mapOf(ComponentData(EmptyComponent, TypeIdComponent(id)) to emptyList())

    /**
     * Stores the options under the name, converted to filter data. getFilterByName converts back
     * and passes null on to the converter when no filter has that name.
     */
    suspend fun saveFilter(filterName: String, filterOptions: List<FilterOption>) {
        filterRepository.addFilter(filterName, filterConverter.getFilterData(filterOptions))
    }

    fun getFilterByName(filterName: String): List<FilterOption> =
        filterConverter.getFilterOptions(filterRepository.getByName(filterName)?.value)

    suspend fun getUserActivity(parentId: ParentId?, filterName: String): Map<ComponentData, List<ComponentData>> {
        // A null success part yields empty active and inactive lists, so the report still has its
        // three groups, with empty rows.
        val response = api.getUserActivity(parentId ?: ownTeam()).also(errorChecker::checkError).success
        val active = response?.active.orEmpty()
        val inactive = response?.inactive.orEmpty()
        // The period in days comes from the saved filter of that name and may be null; it goes to
        // the string provider as is.
        val countDays = filterRepository.get(filterName)?.value?.countDays
        // Order: the arc first with no rows, then active and inactive users. For example, 3 active
        // and 1 inactive give an arc of two sectors with a total of 4.
        return linkedMapOf(
            arc(
                stringProvider.reportUsersActivityTitle, stringProvider.getActiveUsers(countDays),
                SectorItemWithoutContext(colorProvider.getCorrectColor(), active.size.toFloat()),
                SectorItemWithoutContext(colorProvider.getWrongColor(), inactive.size.toFloat())
            ) to emptyList(),
            group(stringProvider.getActiveUsers(countDays)) to active.map(::userRow),
            group(stringProvider.userNotActivityInList) to inactive.map(::userRow)
        )
    }

    suspend fun getMaterialsPassing(parentId: ParentId?, type: String, moduleId: Int?): Map<ComponentData, List<ComponentData>> {
        val materials = api.getMaterialsPassing(parentId ?: ownTeam(), type, moduleId)
            .also(errorChecker::checkError).success?.materials
        // Each entry is a material with a count of employees in that state. The arc sums the
        // counts, while the group titles use the number of materials.
        val passed = materials?.success.orEmpty()
        val notStarted = materials?.notStarted.orEmpty()
        val failed = materials?.fail.orEmpty()
        // Sectors go not started, failed, passed. For example, counts 2, 1 and 5 give a total of
        // 8, and the three groups follow in passed, failed, not started order.
        return linkedMapOf(
            arc(
                stringProvider.reportMaterialsPassingTitle, stringProvider.reportMaterialsPassingDescription,
                SectorItemWithoutContext(colorProvider.getAppointedColor(), notStarted.sumOf { it.count ?: 0 }.toFloat()),
                SectorItemWithoutContext(colorProvider.getWrongColor(), failed.sumOf { it.count ?: 0 }.toFloat()),
                SectorItemWithoutContext(colorProvider.getCorrectColor(), passed.sumOf { it.count ?: 0 }.toFloat())
            ) to emptyList(),
            group(stringProvider.getMaterialStatusName(StatusMaterial.SUCCESS, passed.size)) to passed.map(::materialRow),
            group(stringProvider.getMaterialStatusName(StatusMaterial.FAILURE, failed.size)) to failed.map(::materialRow),
            group(stringProvider.getMaterialStatusName(StatusMaterial.NONE, notStarted.size)) to notStarted.map(::materialRow)
        )
    }

    suspend fun getAveragePassing(parentId: ParentId?): Map<ComponentData, List<ComponentData>> {
        // A null success or tests list gives a single group with no rows. averagePercent is
        // rounded to the nearest whole number with null as 0, so 66.5 shows as 67.
        val tests = api.getAveragePassing(parentId ?: ownTeam()).also(errorChecker::checkError).success?.tests.orEmpty()
        return linkedMapOf(
            group(stringProvider.reportTestsAveragePassingTitle) to tests.map { test ->
                ComponentData(
                    TypeIdComponent(Reports.TypeMaterialsPassingTestsId),
                    IdComponent(test.id),
                    TitleDescriptionComponent(test.name.orEmpty(), stringProvider.getStringWithPercent((test.averagePercent ?: 0f).roundToInt()))
                )
            }
        )
    }

    suspend fun getTeamResults(parentId: ParentId?): Map<ComponentData, List<ComponentData>> {
        // Each user's percent is rounded the same way: 49.4 shows as 49, and null as 0.
        val users = api.getTeamResults(parentId ?: ownTeam()).also(errorChecker::checkError).success?.users.orEmpty()
        return linkedMapOf(
            group(stringProvider.teamResultsTitle) to users.map { user ->
                ComponentData(
                    TypeIdComponent(Reports.TypeTeamResultsId),
                    IdComponent(user.id),
                    TitleDescriptionComponent(user.name.orEmpty(), stringProvider.getStringWithPercent((user.percent ?: 0f).roundToInt()))
                )
            }
        )
    }

    /**
     * The default group is the signed-in user taken as a manager, so a null parentId means his own
     * team.
     */
    private fun ownTeam() = ParentId.Manager(userStorage.user.id)

    /**
     * A group header has an empty description; IsGroupComponent is what marks a component as a
     * header.
     */
    private fun group(title: String) = ComponentData(IsGroupComponent, TitleDescriptionComponent(title, ""))

    /**
     * The arc header also carries the sectors and their total, which is the sum of the sector
     * values truncated to an int. Every sector here is built from whole counts, so nothing is
     * lost.
     */
    private fun arc(title: String, description: String, vararg sectors: SectorItemWithoutContext) = ComponentData(
        IsGroupComponent,
        TitleDescriptionComponent(title, description),
        ArcSectorComponent(arrayOf(*sectors), sectors.sumOf { it.value.toDouble() }.toInt())
    )

    /** An employee of the activity report, with the day he was last active. */
    private fun userRow(user: UserActivityResponse.UserDto) = ComponentData(
        TypeIdComponent(Reports.TypeUsersActivityId),
        IdComponent(user.id),
        TitleDescriptionComponent(
            user.name.orEmpty(),
            user.lastActive?.takeIf { it > 0 }?.let { timeHandler.getFormattedDate(it.toLong()) } ?: stringProvider.userNotActivityInList
        )
    )

    /** A material of the passing report, with how many employees are in this state. */
    private fun materialRow(material: ReportMaterialsResponse.MaterialStatusDto) = ComponentData(
        TypeIdComponent(typeIdOf(material.type)),
        IdComponent(material.id),
        TitleDescriptionComponent(material.name.orEmpty(), stringProvider.getUsersGroupTitle(material.count ?: 0))
    )

    /**
     * Maps the server's material type to a report type id, accepting both spellings where two are
     * listed. Any other type maps to TypeUnknownId.
     */
    private fun typeIdOf(type: String) = when (type) {
        "tests" -> Reports.TypeMaterialsPassingTestsId
        "interviews" -> Reports.TypeMaterialsPassingSurveysId
        "events" -> Reports.TypeMaterialsPassingEventsId
        "learning_program", "learning_programs" -> Reports.TypeMaterialsPassingLearningProgramsId
        "learning_track", "trajectory" -> Reports.TypeMaterialsPassingLearningTrackId
        "task", "tasks" -> Reports.TypeMaterialsPassingTasksId
        else -> Reports.TypeUnknownId
    }
}
