/*
 * Loads the report list for arguments.parentId through the interactor, shows it, and opens each
 * clicked report's screen by its type id while sending a matching analytics event. In showItems,
 * progress fades in on start. A success replaces the items, an error shows a network alert plus
 * the empty state, and completion fades progress out. On tablets, a finished load auto-opens the
 * row whose type id equals arguments.id. Phones load from viewCreated and tablets from
 * setArguments.
 */
package com.elberex.myteam.screens.reports_list

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.data.Reports
import com.elberex.myteam.screens.reports.ReportsArguments
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject

class MyTeamReportListPresenter @Inject constructor(
    @IsTablet
    val isTablet: Boolean
) : ListPresenter<MyTeamAndroidRouter, MyTeamReportListView, MyTeamReportListInteractor, ReportsArguments>(), OnComponentClickListener {

    /**
     * Holds the last successful result for the index lookup below; clearing before refilling keeps
     * repeated loads from piling up duplicates.
     */
    private val items = mutableListOf<ComponentData>()
    private val analyticService: MyTeamAnalyticService = BaseApp.getApplication().assembly
        .getInstance(MyTeamAnalyticService::class.java)

    private fun showItems() {
        interactor.getItems(
            MainThreadEmitBuilder<MutableList<ComponentData>>()
                .onStart {
                    view.fadeInProgress()
                }
                .onSuccess { result, _ ->
                    items.clear()
                    items.addAll(result)
                    view.setItems(result)

                    // Rows lacking a TypeIdComponent never match; a result of -1, or any phone,
                    // gives null so nothing is auto-opened.
                    val startWithIndex = items.indexOfFirst {
                        it.data[TypeIdComponent::class.java]
                            .let { it as? TypeIdComponent }
                            ?.let { it.typeId == arguments.id } ?: false
                    }.takeIf { it != -1 && isTablet }

                    startWithIndex?.let {
                        view.setSelected(items[it])
                        // This reuses the tap path, so when offline it only shows the network
                        // alert, though the row was already selected above.
                        onComponentClick(items[it])
                        view.scrollToPosition(it)
                    }
                }
                .onError {
                    view.showNetworkError()
                    view.onEmpty()
                }
                .onCompleted {
                    view.fadeOutProgress()
                }
                .build(),
            arguments.parentId
        )
    }

    /**
     * The online check comes before selection, so nothing is highlighted when navigation cannot
     * happen; a missing TypeIdComponent or an unlisted type id leaves only the tablet selection.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (!interactor.isOnline()) {
            view.showNetworkError()
            return
        }
        if (isTablet) view.setSelected(item)
        val typeId = item.data[TypeIdComponent::class.java] as? TypeIdComponent

        typeId?.let {
            when (it.typeId) {
                Reports.TypeMaterialsPassingId,
                Reports.TypeMaterialsPassingTestsId,
                Reports.TypeMaterialsPassingSurveysId,
                Reports.TypeMaterialsPassingLearningProgramsId -> {
                    // All four material-passing types open the same report screen and are told
                    // apart by the type id passed along.
                    router.startReportScreen(it.typeId, arguments.parentId)
                    analyticService.sendReportProgressLearningClickEvent()
                }
                Reports.TypeUsersActivityId -> {
                    router.startUsersActivityScreen(it.typeId, arguments.parentId)
                    analyticService.sendReportActivityClickEvent()
                }
                Reports.TypeTestsAveragePassingId -> {
                    router.startAveragePassingScreen(it.typeId, arguments.parentId)
                    analyticService.sendReportTestAVGClickEvent()
                }
                Reports.TypeTeamResultsId -> {
                    router.startTeamResultScreen(it.typeId, arguments.parentId)
                    analyticService.sendReportTestTotalClickEvent()
                }
            }
        }
    }

    override fun viewCreated() {
        super.viewCreated()

        // Tablets load from setArguments instead, because the auto-open reads arguments.id.
        // Loading here as well would fetch the items twice.
        if (!isTablet) {
            showItems()
        }
    }

    override fun setArguments(arguments: ReportsArguments?) {
        super.setArguments(arguments)
        // On a tablet, a null argument set triggers no load.
        if (arguments != null && isTablet) {
            showItems()
        }
    }
}
