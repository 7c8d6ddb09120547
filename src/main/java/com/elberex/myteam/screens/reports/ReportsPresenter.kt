/*
 * Runs a team report screen. The report id in the arguments picks which interactor query runs. The
 * query runs in a coroutine and its grouped result goes to the view, which expands the group when
 * there is just one. The same id also picks a filter name, which maps to one of three filter
 * controllers. Opening or clearing the filter sets isFilterChanged, so the next refresh saves the
 * controller's arguments before it loads. Row clicks open employee or material details based on
 * the row's type id, and analytics events follow clicks and filter results.
 */
package com.elberex.myteam.screens.reports

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.services.repository.runCoroutine
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.data.Reports
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamCommonFilterControllers
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import javax.inject.Inject

class ReportsPresenter @Inject constructor(
    private val userStorage: UserStorage,
    private val analyticService: MyTeamAnalyticService,
    private val filterControllers: MyTeamCommonFilterControllers,
    private val stringProvider: MyTeamStringProvider
) :
    ListPresenter<MyTeamAndroidRouter, ReportsAndroidView, ReportsInteractor, ReportsArguments>(),
    OnExpandClick, ComponentClickListener, CoroutineScope {

    /**
     * Each read builds a new context from the main dispatcher and a new SupervisorJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    /**
     * Set by onFilterClick and onClearFilterClick. onRefresh consumes it: it saves the current
     * controller arguments once, then resets the flag.
     */
    var isFilterChanged = false

    /**
     * The flag tells the row's current state, so an expanded row collapses and any other row
     * expands.
     */
    override fun onClick(expanded: Boolean, adapterPosition: Int) {
        if (expanded) {
            view.collapse(adapterPosition)
        } else {
            view.expand(adapterPosition)
        }
    }

    override fun viewCreated() {
        super.viewCreated()
        updateTitle()
    }

    /**
     * Reloads on every show, so coming back from the filter screen loads data with the filter that
     * was just edited.
     */
    override fun showed() {
        super.showed()
        updateTitle()
        onRefresh()
    }

    override fun setArguments(arg: ReportsArguments?) {
        super.setArguments(arg)

        // Before construction, showed does the first load. After that, new arguments collapse the
        // old rows and reload at once.
        if (screen.isConstructed && arg != null) {
            view.collapseAll()
            onRefresh()
        }
    }

    override fun onRefresh() {
        if (!interactor.isOnline) {
            // No request is made while offline. The view gets the interactor's stub items for this
            // report id and then the error.
            arguments?.let { view.setData(interactor.getEmptyStubItems(it.id)) }
            view.showNetworkError()
            return
        }
        // Ids without a filter give an empty name, which matches no controller, so the save step
        // below is skipped.
        val filterName = getFilterName().orEmpty()
        runCoroutine<Map<ComponentData, List<ComponentData>>> {
            execute {
                // The save comes before the query so that the load reads the filter the user just
                // set.
                getFilterControllerByName(filterName)?.let { controller ->
                    if (isFilterChanged) {
                        interactor.saveFilter(filterName, controller.arguments)
                        isFilterChanged = false
                    }
                }

                // If there are no arguments, the view gets an empty map.
                val arguments = arguments ?: return@execute emptyMap()
                when (arguments.id) {
                    Reports.TypeUsersActivityId -> {
                        interactor.getUserActivity(arguments.parentId, filterName)
                    }
                    // These four ids share one query, and getType tells them apart. For example,
                    // TypeMaterialsPassingTestsId is sent as "tests" and TypeMaterialsPassingId as
                    // "all".
                    Reports.TypeMaterialsPassingId,
                    Reports.TypeMaterialsPassingTestsId,
                    Reports.TypeMaterialsPassingSurveysId,
                    Reports.TypeMaterialsPassingLearningProgramsId -> {
                        interactor.getMaterialsPassing(
                            parentId = arguments.parentId,
                            type = getType(arguments.id),
                            moduleId = arguments.moduleId
                        )
                    }
                    Reports.TypeTestsAveragePassingId -> interactor.getAveragePassing(
                        arguments.parentId
                    )
                    Reports.TypeTeamResultsId -> {
                        interactor.getTeamResults(arguments.parentId)
                    }
                    else -> emptyMap()
                }
            }
            onStart { view.showProgress() }
            onSuccess { setMaterials(it) }
            onError { view.showNetworkError() }
            onCompleted { view.hideProgress() }
        }
    }

    override fun onClickComponent(component: ComponentData) {
        if (!interactor.isOnline) {
            view.showNetworkError()
            return
        }
        // A row needs both a type component and an id component. If either is missing, the click
        // is ignored.
        val typeComponent = component.data.get(TypeIdComponent::class.java).let { it as? TypeIdComponent }
            ?: return
        val idComponent = component.data.get(IdComponent::class.java).let { it as? IdComponent }
            ?: return

        // Only rows that carry a TitleDescriptionComponent lead anywhere.
        if (component.data.get(TitleDescriptionComponent::class.java) is TitleDescriptionComponent) {
            when (typeComponent.typeId) {
                Reports.TypeUsersActivityId, Reports.TypeTeamResultsId -> {
                    analyticService.sendReportUserClickEvent()
                    // The analytics event is sent even when parentId is null, but navigation
                    // happens only when it is present.
                    arguments!!.parentId?.let {
                        router.startEmployeeDetailsFromReport(idComponent.id, it)
                    }
                }
                Reports.TypeMaterialsPassingTestsId,
                Reports.TypeMaterialsPassingSurveysId,
                Reports.TypeMaterialsPassingEventsId,
                Reports.TypeMaterialsPassingLearningProgramsId,
                Reports.TypeTestsAveragePassingId,
                Reports.TypeMaterialsPassingLearningTrackId,
                Reports.TypeMaterialsPassingTasksId -> {
                    analyticService.sendReportMaterialClickEvent()
                    // If there are no arguments or no parentId, the current user is used as a
                    // manager parent.
                    router.startMaterialDetailsScreen(
                        idComponent.id,
                        getContentType(typeComponent.typeId),
                        arguments?.parentId ?: ParentId.Manager(userStorage.user.id)
                    )
                }
            }
        }
    }

    /**
     * Gives the content type used by the material details screen. Its strings differ from getType:
     * learning programs map to "learning_programs" here and tasks to "task". Track and events have
     * entries here, and any id without an entry gives "".
     */
    private fun getContentType(typeId: Int): String {
        return when (typeId) {
            Reports.TypeMaterialsPassingEventsId -> "events"
            Reports.TypeMaterialsPassingSurveysId -> "interviews"
            Reports.TypeMaterialsPassingTestsId -> "tests"
            Reports.TypeMaterialsPassingLearningProgramsId -> "learning_programs"
            Reports.TypeMaterialsPassingLearningTrackId -> "trajectory"
            Reports.TypeMaterialsPassingTasksId -> "task"
            else -> ""
        }
    }

    /**
     * Only these three ids set a title. Any other id leaves the current title as it is.
     */
    private fun updateTitle() {
        when (arguments?.id) {
            Reports.TypeUsersActivityId -> view.setUsersActivityTitle()
            Reports.TypeMaterialsPassingId -> view.setProgressLearnTitle()
            Reports.TypeTestsAveragePassingId -> view.setTestsAveragePassingTitle()
        }
    }

    /**
     * Gives the type string for the materials passing query. The ids that pass through onRefresh
     * map to "tests", "interviews", "learning_program" or "all".
     */
    internal fun getType(typeId: Int): String {
        return when (typeId) {
            Reports.TypeMaterialsPassingEventsId -> "events"
            Reports.TypeMaterialsPassingSurveysId -> "interviews"
            Reports.TypeMaterialsPassingTestsId -> "tests"
            Reports.TypeMaterialsPassingLearningProgramsId -> "learning_program"
            Reports.TypeMaterialsPassingTasksId -> "tasks"
            Reports.TypeMaterialsPassingId -> "all"
            else -> ""
        }
    }

    /**
     * The data goes to the view first. Then the group keys, those with an IsGroupComponent, are
     * counted. Only a lone group is expanded by default.
     */
    internal fun setMaterials(materials: Map<ComponentData, List<ComponentData>>) {
        view.setData(materials)

        val groups = materials.keys.filter {
            it.data.get(IsGroupComponent::class.java) is IsGroupComponent
        }

        if (groups.size == 1) {
            view.setExpanded(groups)
        }
    }

    /**
     * All four material-passing ids share one filter name. Any other id gives null, so the filter
     * actions do nothing for it.
     */
    private fun getFilterName(): String? {
        return when (arguments?.id) {
            Reports.TypeUsersActivityId -> "team_report_user_activity"
            Reports.TypeMaterialsPassingId,
            Reports.TypeMaterialsPassingTestsId,
            Reports.TypeMaterialsPassingSurveysId,
            Reports.TypeMaterialsPassingLearningProgramsId -> "team_report_materials_passing"
            Reports.TypeTestsAveragePassingId -> "team_report_tests_average_passing"
            else -> null
        }
    }

    fun onFilterClick() {
        // Loads the stored filter into the controller before the screen opens. The flag is set
        // before any change is made, so the next refresh saves whatever the controller then holds.
        val filterName = getFilterName() ?: return
        getFilterControllerByName(filterName)?.let {
            it.arguments = interactor.getFilterByName(filterName)
            isFilterChanged = true
            router.startFilterScreen(
                filterController = it,
                filterTitle = stringProvider.getReportFilterTitleText()
            )
        }
    }

    /**
     * Each name maps to one controller. Materials passing uses the average-passing controller, and
     * tests average passing uses the average-score one.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun getFilterControllerByName(filterName: String): FilterController<ComponentData>? =
        when (filterName) {
            "team_report_user_activity" -> {
                filterControllers.getUserActivityFilterController()
            }
            "team_report_materials_passing" -> {
                filterControllers.getAveragePassingFilterController()
            }
            "team_report_tests_average_passing" -> {
                filterControllers.getAverageScoreFilterController()
            }
            else -> null
        }

    override fun setResultArguments(arg: ResultScreenArguments?) {
        super.setResultArguments(arg)
        // Only a result from the filter screen sends an event, and the current report's filter
        // name picks which one.
        when (arg) {
            is FilterResultArguments -> when (getFilterName()) {
                "team_report_user_activity" -> analyticService.sendReportActivityFilterEvent()
                "team_report_materials_passing" -> analyticService.sendReportProgressFilterEvent()
                "team_report_tests_average_passing" -> analyticService.sendReportAvgScoreFilterEvent()
            }
        }
    }

    fun onClearFilterClick() {
        val filterName = getFilterName() ?: return
        getFilterControllerByName(filterName)?.let {
            // Clearing empties the controller's arguments and sets the flag. The refresh that
            // follows then saves the empty filter and reloads at once.
            it.arguments = emptyList()
            isFilterChanged = true
            onRefresh()
        }
    }
}
