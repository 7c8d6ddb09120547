/*
 * Drives the list of one employee's materials. Each time the screen is shown or refreshed, it
 * either reads the stored filter or saves the one just edited. It then rebuilds the filter
 * options, fetches the materials and passes them through filterController to the view, grouped by
 * status. The isFilterChanged flag links the filter screen to the next load: onFilterClick and
 * onClearFilterClick set it, and loadMaterials consumes it. Item clicks are routed by the item's
 * type string either to a detail screen or to a message when the item cannot be opened.
 */
package com.elberex.myteam.screens.employee_materials

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNonClickableComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ResultType
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.components.DeadlineStatusComponentFilter
import com.elberex.core.providers.filter.components.ModuleComponentFilter
import com.elberex.core.providers.filter.components.RequiredComponentFilter
import com.elberex.core.providers.filter.components.SortComponentFilter
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.services.repository.runCoroutine
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.MyTeamFilterConstants
import com.elberex.myteam.data.EmployeeRepository
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter

class EmployeeMaterialsPresenter :
    ListPresenter<MyTeamAndroidRouter, EmployeeMaterialsView, EmployeeMaterialsInteractor, EmployeeMaterialsArg>(),
    OnComponentClickListener {

    class UserInfo(
        val id: Int,
        val name: String
    )

    /**
     * Kept as a field so that the same instance is added to filterController below; it is built
     * over the team content types.
     */
    val moduleComponentFilter = ModuleComponentFilter(MyTeamFilterConstants.myTeamContentTypes)
    /**
     * When true, the next loadMaterials saves filterController.arguments instead of reading the
     * stored filter, then resets this to false.
     */
    var isFilterChanged = false

    override fun setArguments(arguments: EmployeeMaterialsArg?) {
        super.setArguments(arguments)
        // Applies the module preselection carried in the arguments to filterController before the
        // first load.
        arguments?.let { argument ->

            setLastFilter(argument.filter, argument.moduleId)
        }
    }

    var user: UserInfo? = null

    /**
     * Its arguments list is the user's current filter selection, and filteredItems is what reaches
     * the view after setSourceItems.
     */
    val filterController:FilterController<ComponentData> = FilterController<ComponentData>().apply {
        addFilter(RequiredComponentFilter(MyTeamFilterConstants.myTeamContentTypes))
        addFilter(DeadlineStatusComponentFilter(MyTeamFilterConstants.myTeamContentTypes))
        addFilter(SortComponentFilter())
        addFilter(moduleComponentFilter)
    }
    private val employeesRepository = BaseApp.getApplication().assembly.getInstance(EmployeeRepository::class.java)
    private val analyticService = BaseApp.getApplication().assembly.getInstance(MyTeamAnalyticService::class.java)

    override fun viewCreated() {
        super.viewCreated()
        // Falls back to an empty title when the repository has no employee for userId.
        view.setTitle(employeesRepository.get(arguments.userId)?.name ?: "")

    }


    /**
     * Reloads on every show, so returning from the filter screen picks up the edited selection.
     */
    override fun showed() {
        super.showed()
        loadMaterials()
    }

    private fun loadMaterials() {
        // When offline nothing is loaded; only the connection error is shown.
        if (interactor.isOnline()) {
            runCoroutine {
                execute {
                    // module options are kept locally and re-added after the stored filter is loaded
                    val moduleOptions = filterController.arguments.filterIsInstance<ModuleComponentFilter.ModuleOption>()

                    // The flag is cleared before saving, so the next load reads the stored filter
                    // even if this save throws.
                    val filterDto  =
                        if (!isFilterChanged){
                           interactor.getFilters()
                        } else {
                            isFilterChanged = false
                            interactor.saveFilter(filterController.arguments)
                        }

                    filterController.apply {
                        arguments = interactor.getFilterOptions(filterDto?.value)+moduleOptions
                        // A module's option both stored and kept stays once, or its items would be listed twice.
                        arguments = arguments.distinctBy { (it as? ModuleComponentFilter.ModuleOption)?.run { moduleId to contentTypes.toSet() } ?: it }
                    }

                    // Only the ListComponent entry of the response holds the materials; a missing
                    // or differently typed entry gives an empty list.
                    return@execute (interactor.getMaterials(arguments.userId, arguments.parentId).data[ListComponent::class.java] as? ListComponent)?.items.orEmpty()
                }

                // The placeholder and the FAB are hidden for the whole load; onSuccess decides
                // whether the FAB comes back.
                onStart {
                    view.showSwipeLoader()
                    view.hidePlaceholder()
                    view.hideRewardFab()
                }

                onCompleted {
                    view.hideSwipeLoader()
                }

                onError {
                    view.hideSwipeLoader()
                    view.showConnectionError()
                }
                // The FAB shows only when the unfiltered list has items, even if the filter later
                // hides them all.
                onSuccess { components: List<ComponentData> ->
                    if (components.isNotEmpty())
                        view.showRewardButton()
                    else
                        view.hideRewardFab()
                    onFilterChanged(components)
                }

            }
        } else {
            view.showConnectionError()
        }
    }

    override fun onRefresh() {
        loadMaterials()
    }

    /**
     * Opens the fabs screen for the same employee and parent, or shows the connection error when
     * offline.
     */
    fun onFabClick() {
        if (interactor.isOnline()) {
            router.startFabsScreen(arguments.userId, arguments.parentId)
        } else {
            view.showConnectionError()
        }
    }


    /**
     * Runs after every successful load. The filter icon turns active when any filter is set, and
     * the view receives the filtered items as grouped by interactor.splitByStatus.
     */
    internal fun onFilterChanged(items: List<ComponentData>) {
        filterController.setSourceItems(items)
        if (filterController.hasFilters()) view.setFilterActive() else view.setFilterNormal()

        view.setItems(interactor.splitByStatus(filterController.filteredItems))
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (!interactor.isOnline()) {
            view.showConnectionError()
            return
        }
        // Items that lack a type or an id are ignored without any message.
        val type = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: return
        val itemId = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        // The non-clickable marker only matters for interviews and tests; trajectories and
        // learning programs open regardless.
        val clickable = !item.contains(IsNonClickableComponent)
        // Type strings not listed here fall through with no action.
        when (type) {
            "trajectory" -> router.navigate(
                MyTeamAndroidRouter.toTrackDetailsScreen(
                    itemId,
                    arguments.userId,
                    arguments.parentId
                )
            )
            "learning_programs" -> router.startLearningProgramDetailsScreen(
                arguments.userId,
                arguments.parentId,
                itemId
            )
            "interviews" -> {
                // A missing description gives an empty title, and a missing timestamp gives 0.
                val title = (item.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description ?: ""
                val date = (item.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs ?: 0L
                if (clickable) router.startSurveyAnswersScreen(
                    title,
                    "",
                    date,
                    itemId,
                    arguments.userId,
                    arguments.parentId
                )
                else
                    view.showCannotShowInterviewDetailsToast()
            }
            "tests" -> {
                if (clickable)
                    router.startTestAnswersScreen(itemId, type, arguments.userId, arguments.parentId)
                else
                    view.showNotStartedTestToast()
            }
            "events" -> {
                // Events never open details; they always show this message.
                view.showNotShowEventDetailsMessage()
            }
        }

    }

    /**
     * The flag is set after the filter screen starts, so the following showed() saves whatever was
     * chosen there.
     */
    fun onFilterClick() {
        router.startFilterScreen(filterController)
        isFilterChanged = true
    }

    /**
     * Example: ResultType.Test with moduleId 7 keeps the non-module arguments and adds
     * ModuleOption("", 7, ["tests"], 0). Nothing changes when moduleId is null or the type is not
     * one of the four listed. The flag stays false, so loadMaterials reads the stored filter and
     * re-adds this option from its kept module options.
     */
    private fun setLastFilter(filter: ResultType, moduleId: Int?) {
       moduleId?.also {
           val types = when(filter){
               ResultType.Survey -> listOf("interviews")
               ResultType.Test -> listOf("tests")
               ResultType.Events -> listOf("events")
               ResultType.LearningItems -> listOf("trajectory", "learning_programs")
               else -> null
           }

           types?.also {
               filterController.arguments = filterController.arguments
                   .toMutableList()
                   .apply {
                       removeAll { it is ModuleComponentFilter.ModuleOption }

                       add(ModuleComponentFilter.ModuleOption("", moduleId, it, 0))
                   }
           }
       }
    }

    /**
     * Drops every option, including module options, and reloads at once, so the empty selection is
     * saved.
     */
    fun onClearFilterClick() {
        filterController.arguments = emptyList()
        isFilterChanged = true
        loadMaterials()
    }

    /**
     * Only a filter result sends the analytics event; other results go only to the superclass.
     */
    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)
        when(arguments){
            is FilterResultArguments -> {
                analyticService.sendFilterEmployeeMaterialsChanged()
            }
        }
    }
}
