package com.elberex.results.screens.material_list

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.components.ModuleComponentFilter
import com.elberex.core.services.repository.runCoroutine
import com.elberex.results.ResultsAndroidRouter
import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject

/**
 * The learning results: the stored tests and surveys and the programs of the learning modules,
 * grouped by status and narrowed by the module filter; a pull syncs them with the server first.
 */
class MaterialListPresenter @Inject constructor() :
    ListPresenter<ResultsAndroidRouter, MaterialListAndroidView, MaterialListInteractor, MaterialListArguments>(),
    OnComponentClickListener {

    val filterController: FilterController<ComponentData> = FilterController<ComponentData>().apply {
        addFilter(ModuleComponentFilter())
    }

    override fun setArguments(arguments: MaterialListArguments?) {
        super.setArguments(arguments)
        arguments?.let { setFilter(it.filter, it.filterModuleId) }
    }

    /** Whether the results were synced with the server since the screen was made. */
    private var isSynced = false

    /** The first showing syncs the results with the server; later ones read what is stored. */
    override fun showed() {
        super.showed()
        load(sync = !isSynced)
    }

    override fun onRefresh() {
        load(sync = true)
    }

    private fun load(sync: Boolean) {
        runCoroutine<List<ComponentData>> {
            execute {
                if (sync) interactor.sync()
                interactor.getMaterials()
            }
            onError {
                view.setIsLoading(false)
                view.showNetworkError()
                if (sync) load(sync = false) else showItems(filterController.sourceItems)
            }
            onSuccess { items: List<ComponentData> ->
                if (sync) isSynced = true
                view.setIsLoading(false)
                showItems(items)
            }
        }
    }

    private fun showItems(items: List<ComponentData>) {
        filterController.setSourceItems(items)
        if (filterController.hasFilters()) view.setFilterActive() else view.setFilterNormal()
        view.setItems(interactor.splitByStatus(filterController.filteredItems))
    }

    /** Only [filter]'s kinds of material of the module [moduleId]; nothing changes without both. */
    private fun setFilter(filter: WebUrlConsts.Filter?, moduleId: Int?) {
        moduleId ?: return
        val types = when (filter) {
            WebUrlConsts.Filter.Survey -> listOf("interviews")
            WebUrlConsts.Filter.Test -> listOf("tests")
            WebUrlConsts.Filter.Events -> listOf("events")
            WebUrlConsts.Filter.LearningItems -> listOf("trajectory", "learning_programs")
            else -> null
        } ?: return
        filterController.arguments = filterController.arguments.toMutableList().apply {
            removeAll { it is ModuleComponentFilter.ModuleOption }
            add(ModuleComponentFilter.ModuleOption("", moduleId, types, 0))
        }
    }

    fun onFilterClick() {
        router.startFilterScreen(filterController)
    }

    fun onClearFilterClick() {
        filterController.arguments = emptyList()
        showItems(filterController.sourceItems)
    }

    /** A test or survey opens in its module; anything else opens in the module it came from. */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        val type = item.get<TypeStringComponent>()?.type ?: return
        val id = item.get<IdComponent>()?.id ?: return
        val moduleId = item.get<ModuleComponent>()?.moduleId ?: return
        when (type) {
            "tests" -> router.startTestScreen(moduleId, id)
            "interviews" -> router.startSurveyScreen(moduleId, id)
            else -> router.startProgramStatisticScreen(moduleId, id, type)
        }
    }
}
