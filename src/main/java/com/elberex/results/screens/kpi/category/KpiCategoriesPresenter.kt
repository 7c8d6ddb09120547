/*
 * Drives the KPI category list screen. Each time the screen is shown, it reloads categories
 * through the interactor and updates the loading, update-time and connection-error views. It
 * routes taps on a category to the details screen and logs analytics events. The load is described
 * through runCoroutine's execute, onStart, onError, onSuccess and onCompleted blocks.
 */
package com.elberex.results.screens.kpi.category

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.common.KpiSettings
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.events.AppEventBus
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.runCoroutine
import com.elberex.results.ResultsAnalyticsService
import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject

class KpiCategoriesPresenter @Inject constructor(@IsTablet val isTablet: Boolean,
                                                 val eventBus: AppEventBus,
                                                 val analitycService: ResultsAnalyticsService,
                                                 val configurationManager: ConfigurationManager)
    : ListPresenter<ResultsAndroidRouter, KpiCategoriesView, KpiCategoriesInteractor, ScreenArguments>(),
        OnComponentClickListener {

    var selectedId: Int? = null
    private val kpiSettings: KpiSettings? by lazy {
        BaseApp.application.assembly.getInstance(ConfigurationManager::class.java).getSupportModuleConfiguration("kpi")?.defaultSettings
            ?.let {
                val parser = BaseApp.application.assembly.getInstance(ModuleSettingsParser::class.java)
                parser.gson.fromJson(parser.gson.toJson(it), KpiSettings::class.java)
            }
    }

    override fun viewCreated() {
        super.viewCreated()
        analitycService.sendKpiOpenEvent()
    }

    /**
     * Reloads on every show, not only the first, so returning to the screen refreshes the data.
     */
    override fun showed() {
        super.showed()
        onRefresh()
    }

    override fun onRefresh() {
        // A fresh list is made for each call, so items from an earlier refresh are never appended
        // to.
        val list = mutableListOf<ComponentData>()
        runCoroutine<Pair<Long, List<ComponentData>>> {
            execute {
                interactor.getCategories()
            }
            onStart {
                view.hideUpdateTime()
                view.show()
            }
            onError {
                showEmptyResponse()
            }
            // it.first is the KpiList end date from the interactor. An empty item list is handled
            // the same way as an error.
            onSuccess {
                view.showUpdateTime(it.first)
                view.hideConnectionError()
                it.second.apply {
                    if (this.isEmpty()) {
                        showEmptyResponse()
                        return@onSuccess
                    }
                    list.addAll(this)
                    view.setData(list)
                }
            }
            onCompleted {
                view.hideLoading()
            }
        }
    }

    /**
     * Shared by the error and empty cases: shows the connection error and passes 0 as the update
     * time.
     */
    private fun showEmptyResponse() {
        view.showConnectionError()
        view.showUpdateTime(0L)
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // id is null when the item has no IdComponent, and it is passed on unchanged to the
        // details screen.
        val id = (item.data[IdComponent::class.java] as? IdComponent)?.id
        // An id of 0 sends the specific-click event; any other id, null included, sends the
        // general click event.
        if ((item.data[IdComponent::class.java] as? IdComponent)?.id == 0){
            analitycService.sendKpiSpecificClickEvent()
        }else{
            analitycService.sendKpiClickEvent()
        }
        router.startKpiDetailsScreen(id)
    }

    companion object {
        /**
         * These match the type strings the interactor writes into TypeStringComponent.
         */
        const val TypeHeader = "header"
        const val TypeKpi = "kpi"
    }
}
