/*
 * Loads an employee's profile and turns it into what the two tabs show. getWidgets fetches the
 * details, throws on an error, and keeps the groups for later path lookups. It then turns each
 * widget's data into rows in place and drops the rating widget and empty widgets. It builds the
 * header from the rating or, failing that, from a passed-share line, and makes one data-tab widget
 * per info section. getGroupPath reads only the groups stored by the last getWidgets call, so it
 * finds nothing until that call succeeds. The filter calls share one filter name, and
 * setIsFavorite writes a favorite record for employees of the manager's own team only.
 */
package com.elberex.myteam.screens.employee_details

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.Reward
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.api.KeyValue
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.screens.profile.DeadlineWidgetDtoToComponentDataMapper
import com.elberex.core.screens.profile.FavoriteWidgetDtoToComponentDataMapper
import com.elberex.core.screens.profile.MonthFocusWidgetDtoToComponentDataMapper
import com.elberex.core.screens.profile.ProgramWidgetDtoToComponentDataMapper
import com.elberex.core.services.CodeException
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.toApiFile
import com.elberex.core.view.results_widget.DeadlineContentData
import com.elberex.core.view.results_widget.FavoritesData
import com.elberex.core.view.results_widget.LearningProgramData
import com.elberex.core.view.results_widget.MonthFocusData
import com.elberex.core.view.results_widget.ProfileRatingWidgetDataItem
import com.elberex.core.view.results_widget.ProfileResultsWidgetDataItem
import com.elberex.core.view.results_widget.ProfileWidgetData
import com.elberex.core.view.results_widget.RatingData
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.RewardData
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.myteam.MyTeamContextService
import com.elberex.myteam.data.FilterDataOptionsConverter
import com.elberex.myteam.data.FilterRepository
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainInteractor
import com.elberex.myteam.screens.employee_details.profile.TabsWidgets
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.employee_details.EmployeeDetailsDto
import com.elberex.myteam.services.dtos.filter.FilterDataDto
import com.elberex.myteam.services.dtos.filter.UserFilterDto

/**
 * An employee's profile for the manager: the widgets of the progress tab (the rating widget goes
 * to the header; badges become rows), the sections of the data tab, the employee's groups, the
 * employee's materials filter (team_user_materials, the one of the employee's materials screen)
 * and the employee as the manager's favorite.
 */
class MyTeamMainInteractor : BaseProfileMainInteractor() {

    /**
     * Each service is taken from the application's assembly on first use, so the interactor needs
     * no constructor arguments.
     */
    private val teamApiService by lazy { BaseApp.getApplication().assembly.getInstance(MyTeamApiService::class.java) }
    private val contextService by lazy { BaseApp.getApplication().assembly.getInstance(MyTeamContextService::class.java) }
    private val moduleAvailabilityProvider by lazy { BaseApp.getApplication().assembly.getInstance(ModuleAvailabilityProvider::class.java) }
    private val filterConverter by lazy { BaseApp.getApplication().assembly.getInstance(FilterDataOptionsConverter::class.java) }
    private val filterRepository by lazy { BaseApp.getApplication().assembly.getInstance(FilterRepository::class.java) }
    private val favoritesService by lazy { BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java) }
    private val favoriteMapper by lazy { BaseApp.getApplication().assembly.getInstance(FavoriteWidgetDtoToComponentDataMapper::class.java) }
    private val programMapper by lazy { BaseApp.getApplication().assembly.getInstance(ProgramWidgetDtoToComponentDataMapper::class.java) }
    private val deadlineMapper by lazy { BaseApp.getApplication().assembly.getInstance(DeadlineWidgetDtoToComponentDataMapper::class.java) }
    private val monthFocusMapper by lazy { BaseApp.getApplication().assembly.getInstance(MonthFocusWidgetDtoToComponentDataMapper::class.java) }

    /** The groups of the employee last loaded, for the path dialog of a group row. */
    private var groups: List<EmployeeDetailsDto.GroupDto> = emptyList()

    override fun isOnline(): Boolean = contextService.isOnline()

    fun isAchievementsEnabled(): Boolean = moduleAvailabilityProvider.isModuleAvailable("achievements")

    fun getFilterOptions(filter: FilterDataDto?): List<FilterOption> = filterConverter.getFilterOptions(filter)

    suspend fun getFilter(): UserFilterDto? = filterRepository.get(FILTER_NAME)

    /**
     * The chosen options are turned into filter data and stored under FILTER_NAME, the name
     * getFilter reads from, and the stored filter is returned.
     */
    suspend fun saveFilter(arguments: List<FilterOption>): UserFilterDto =
        filterRepository.addFilter(FILTER_NAME, filterConverter.getFilterData(arguments))

    suspend fun getWidgets(id: Int, parentId: ParentId): TabsWidgets {
        val response = teamApiService.getInfoEmployee(id, parentId)
        // An employee outside the manager's team or group comes back as an error, not a profile
        response.error?.let { throw CodeException(it.code, it.message) }
        val details = response.success
        // The groups are replaced on every successful load; when the employee has no groups, the
        // list becomes empty.
        groups = details.groups.orEmpty()

        val widgets = details.widgets.orEmpty().toMutableList()
        // The rating and results data are taken before the conversion and removal below, so the
        // header can still be built after the rating widget is dropped.
        val rating = widgets.find { it.type == "rating" }?.data as? RatingData
        val results = widgets.find { it.type == "results" }?.data as? WidgetList<*>
        // Server widget data becomes the rows the holders show
        widgets.forEach { widget ->
            when (val raw = widget.data) {
                is RewardData -> widget.data = toRewardRows(raw)
                is FavoritesData -> widget.data = WidgetListComponentData(widget.name, raw.favorites.map(favoriteMapper::map))
                is LearningProgramData -> widget.data = WidgetListComponentData(widget.name, raw.learningItems.sortedBy { it.order }.map(programMapper::map))
                is DeadlineContentData -> raw.deadlineContent?.let { widget.data = WidgetListComponentData(widget.name, it.map(deadlineMapper::map)) }
                is MonthFocusData -> widget.data = WidgetListComponentData(widget.name, raw.map(monthFocusMapper::map))
            }
        }
        // The rating is shown in the header only; a widget with nothing in it is left out.
        widgets.removeAll {
            // This drops the rating widget, any widget whose data is an empty WidgetList, and a
            // reward widget that ended up with no badge rows.
            it.type == "rating" || (it.data as? WidgetList<*>)?.isEmpty() == true ||
                (it.data as? RewardDataComponent)?.rewards?.isEmpty() == true
        }

        // A rating widget with RatingData gives its place and points; otherwise the results line
        // is used. The header is null when neither exists or the results count no materials.
        val header = rating?.let { ProfileRatingWidgetDataItem(it.place, it.points) }
            ?: results?.filterIsInstance<ResultData>()?.let { toResultsLine(it) }
        // Missing first or last names become "". The image prefers the small size over the
        // original, a missing last activity becomes 0, and the pair carries the header with the
        // chief.
        val profile = ProfileWidgetData(
            details.id,
            details.name ?: "",
            details.lastName ?: "",
            details.image?.let { it.small ?: it.origin }?.toApiFile(),
            details.lastActive ?: 0L,
            Pair(header, details.chief),
            details.isFavorite
        )
        // Each info section becomes one data-tab widget holding its key-value items, with "" for a
        // missing name and no items for a missing list.
        val dataWidgets = details.info.orEmpty().mapTo(mutableListOf<Widget>()) { section ->
            Widget(name = section.name ?: "", data = WidgetList<KeyValue>().apply { addAll(section.items.orEmpty()) })
        }
        return TabsWidgets(widgets = widgets, profileWidgetData = profile, adapterItems = dataWidgets)
    }

    /** The path of group [groupId]: the groups above it ("Company/Sales/") and its own name. */
    fun getGroupPath(groupId: Int): Pair<String, String> {
        // An id that is not among the stored groups gives a pair of empty strings.
        val group = groups.find { it.id == groupId } ?: return Pair("", "")
        val path = group.path.orEmpty()
        // With no path, the group's name comes first and the second part is empty. Path
        // ["Company", "Sales"] and name "East" give ("Company/Sales/", "East").
        return if (path.isEmpty()) Pair(group.name ?: "", "")
        else Pair(path.joinToString("/", postfix = "/"), group.name ?: "")
    }

    /**
     * Marks or unmarks the employee among the manager's favorites; only an employee of the
     * manager's own team can be one.
     */
    fun setIsFavorite(
        id: Int,
        name: String,
        image: Image,
        managerEmail: String,
        managerName: String,
        isOwnTeam: Boolean,
        isFavorite: Boolean
    ) {
        // Outside the manager's own team, the favorites service is not called at all.
        if (!isOwnTeam) return
        favoritesService.updateFavorite(FavoriteOfflineBean().apply {
            // The record is keyed by FAVORITE_TYPE together with the employee's id.
            setId(EntityKey(type = FAVORITE_TYPE, id = id))
            setFavorite(isFavorite)
            setName(name)
            setImage(image)
            setContextEntityType(CONTEXT_TYPE)
            // The manager's e-mail is used as the context name when the manager's name is empty.
            setContextEntityName(managerName.ifEmpty { managerEmail })
        })
    }

    /** Passed share and the number of materials over the modules of the results widget. */
    private fun toResultsLine(results: List<ResultData>): ProfileResultsWidgetDataItem? {
        // Rows typed "all" are left out of both the total and the passed sum.
        val rows = results.filter { it.type != "all" }
        val total = rows.sumOf { it.amount.total }
        // No materials gives no line, which also avoids dividing by zero.
        if (total == 0) return null
        // The share is truncated: rows with 3 of 5 and 4 of 5 passed give (7 * 100 / 10) = 70 with
        // total 10, and 2 of 3 gives 66.
        return ProfileResultsWidgetDataItem((rows.sumOf { it.amount.success } * 100f / total).toInt(), total)
    }

    /** Badge rows (awarded first) and the rows of their categories with the awarded points. */
    private fun toRewardRows(data: RewardData): RewardDataComponent {
        // Only categories with at least one badge are kept, so empty categories get no row and do
        // not count toward the label rules below.
        val categories = data.categories.orEmpty().filter { category -> data.badges.any { it.categoryId == category.id } }
        val names = categories.associate { it.id to (it.name ?: "") }
        val points = mutableMapOf<Int, Int>()
        // Awarded badges come first; the sort is stable, so the server's order holds within the
        // awarded and the locked badges.
        val rows = data.badges.sortedByDescending { it.isAwarded }.map { badge ->
            val reward = Reward(badge, names[badge.categoryId] ?: "").apply { isHideCategory = categories.size <= 1 }
            // Points are summed per category from awarded badges only: awarded 10 and 5 plus a
            // locked 20 in one category give 15.
            if (reward.isAwarded) points[reward.categoryId] = (points[reward.categoryId] ?: 0) + reward.scores
            ComponentData().apply {
                // The row id is the assignment id when there is one, else the badge id.
                this += IdComponent(reward.assignmentId ?: reward.id)
                if (reward.isNew) this += IsNewComponent
                if (!reward.comment.isNullOrEmpty()) this += HasCommentComponent
                if (!reward.isAwarded) this += IsLockComponent
                this += ImageComponent(Image(reward.icon).apply { medium = reward.icon })
                // Positive scores get a plus sign ("+10"); zero and negative scores are shown as
                // they are ("0", "-5").
                this += TitleDescriptionComponent(if (reward.scores <= 0) reward.scores.toString() else "+" + reward.scores, reward.name)
                this += ItemComponent(reward)
                // The category label is added only when more than one category is kept, the same
                // rule that sets isHideCategory above.
                if (categories.size > 1) this += CategoryComponent(names[reward.categoryId] ?: "")
            }
        }
        // There is one row per kept category, carrying its summed points, or 0 when none of its
        // badges is awarded.
        val categoryRows = categories.map { category ->
            ComponentData().apply {
                this += IdComponent(category.id)
                this += CategoryComponent(category.name ?: "")
                this += ItemComponent(category)
                this += PointsComponent(points[category.id] ?: 0)
            }
        }
        // The category rows are the first argument and the badge rows the second.
        return RewardDataComponent(categoryRows, rows)
    }

    companion object {
        private const val FILTER_NAME = "team_user_materials"
        private const val FAVORITE_TYPE = "users"
        private const val CONTEXT_TYPE = "team"
    }
}
