/*
 * Builds the row list for the report list from fixed report entries plus per-module material rows
 * taken from the API. getItems runs inside runCoroutineWithEmitter. It requests material passing
 * stats and merges the three status lists into distinct module entries. It then passes those
 * entries through the content-type filter provider, numbers the result and turns each entry into a
 * ComponentData row. The private converters translate between report type ids and content-type
 * strings, so the filter requests and the finished rows use matching types.
 */
package com.elberex.myteam.screens.reports_list

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.providers.FilterByContentTypeProvider
import com.elberex.core.providers.FilterContentByModuleId
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.myteam.data.Reports
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.report_progress_learning.ReportModulePosition
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.screens.types.base.interactor.Interactor

class MyTeamReportListInteractor : Interactor() {
    /**
     * Like the other services below, this one is fetched from the application assembly on first
     * use, not at construction.
     */
    private val resourceProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(MyTeamStringProvider::class.java)
    }

    private val networkProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    }

    private val api: MyTeamApiService by lazy {
        BaseApp.getApplication().assembly.getInstance(MyTeamApiService::class.java)
    }

    private val filterByContentTypeProvider: FilterByContentTypeProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(FilterByContentTypeProvider::class.java)
    }


    /**
     * Rows come out in a fixed order: user activity, then the materials header, the all-materials
     * entry and one row per module if any module remains, then the test results header, average
     * results and team results.
     */
    fun getItems(emitter: EmitListener<MutableList<ComponentData>>, parentId: ParentId?) {
        runCoroutineWithEmitter(emitter) {
            val data = ArrayList<ComponentData>()
            val modulesData = ArrayList<ComponentData>()
            val modules = ArrayList<ReportModulePosition>()

            data.add(ComponentData {
                +TypeIdComponent(Reports.TypeUsersActivityId)
                +IdComponent(-3)
                +TitleDescriptionComponent(resourceProvider.userActivityString, "")
            })
            // A failed request leaves the materials section empty
            val countItems = try {
                // The trailing ?.success also yields null when the response carries no success
                // part, so that case skips the materials section as well.
                api.getMaterialsPassing(parentId, null)
            } catch (e: Throwable) {
                null
            }?.success
            if (countItems != null) {
                // Success, not-started and failed materials are joined in that order, and a
                // missing list contributes nothing; for example success [A], notStarted [B], fail
                // null gives [A, B].
                val array =
                    countItems.materials?.success.orEmpty() + countItems.materials?.notStarted.orEmpty() + countItems.materials?.fail.orEmpty()

                array.forEach { materialStatus ->
                    val item = ReportModulePosition(
                        materialStatus.moduleId,
                        convertType(materialStatus.type),
                        position = -1,
                        moduleName = materialStatus.moduleName
                    )

                    // An entry equal to one already collected, by ReportModulePosition's equality,
                    // is not added twice, so a module listed under two statuses appears once.
                    if (item !in modules)
                        modules.add(item)
                }
            }

            // Each collected module becomes a filter request built from its content-type string
            // and module id, and the provider's answer decides which modules are shown, in what
            // order and with what titles.
            val moduleIds =
                filterByContentTypeProvider.getFilters(modules.map {
                    FilterContentByModuleId(
                        convertToContentType(it.typeId),
                        it.moduleId
                    )
                })
            // The list is emptied before it is rebuilt because positions come from modules.size;
            // without this, stale entries would stay and numbering would start after them.
            modules.clear()
            moduleIds.forEach {
                modules.add(
                    ReportModulePosition(
                        it.moduleId,
                        convertContentTypeToId(it.type),
                        position = modules.size + 1,
                        moduleName = it.title
                    )
                )
            }

            // A null module name becomes an empty string for both the title and the
            // ModuleComponent.
            modules.forEach { item ->
                modulesData.add(ComponentData {
                    +TypeIdComponent(item.typeId)
                    +IdComponent(item.moduleId)
                    +TitleDescriptionComponent(item.moduleName ?: "", "")
                    +ModuleComponent(item.moduleId, item.moduleName ?: "")
                })
            }
            // The materials header and the all-materials entry are added only when at least one
            // module survived filtering.
            if (modulesData.isNotEmpty()) {
                data.add(ComponentData {
                    +IsGroupComponent
                    +TitleDescriptionComponent(
                        resourceProvider.materialsPassingGroupTitle,
                        ""
                    )
                })
                data.add(ComponentData {
                    +TypeIdComponent(Reports.TypeMaterialsPassingId)
                    +IdComponent(-3)
                    +TitleDescriptionComponent(resourceProvider.materialsPassingAll, "")
                })
                data.addAll(modulesData)
            }

            data.add(ComponentData {
                +IsGroupComponent
                +TitleDescriptionComponent(resourceProvider.testResultsTitle, "")
            })

            data.add(ComponentData {
                +TypeIdComponent(Reports.TypeTestsAveragePassingId)
                +IdComponent(-3)
                +TitleDescriptionComponent(resourceProvider.averageResultsTitle, "")
            })
            data.add(ComponentData {
                +TypeIdComponent(Reports.TypeTeamResultsId)
                +IdComponent(-3)
                +TitleDescriptionComponent(resourceProvider.teamResultsTitle, "")
            })

            // The built list is the block's result, handed to runCoroutineWithEmitter for delivery
            // through the emitter.
            data
        }
    }

    /**
     * Maps the API's material type string to a report type id, and any other string falls back to
     * the general materials-passing id.
     */
    private fun convertType(type: String): Int {
        return when (type) {
            "tests" -> Reports.TypeMaterialsPassingTestsId
            "interviews" -> Reports.TypeMaterialsPassingSurveysId
            "learning_program" -> Reports.TypeMaterialsPassingLearningProgramsId
            else -> Reports.TypeMaterialsPassingId
        }
    }

    /**
     * Turns a report type id into the content-type string used in filter requests.
     */
    private fun convertToContentType(type: Int): String {
        return when (type) {
            Reports.TypeMaterialsPassingTestsId -> "tests"
            Reports.TypeMaterialsPassingSurveysId -> "interviews"
            Reports.TypeMaterialsPassingLearningProgramsId -> "learning_programs"
            else -> ""
        }
    }

    /**
     * Maps the filter provider's type back to a report type id, and a null or unrecognized type
     * falls back to the general materials-passing id.
     */
    private fun convertContentTypeToId(type: String?): Int {
        return when (type) {
            "tests" -> Reports.TypeMaterialsPassingTestsId
            "interviews" -> Reports.TypeMaterialsPassingSurveysId
            "learning_programs" -> Reports.TypeMaterialsPassingLearningProgramsId
            else -> Reports.TypeMaterialsPassingId
        }
    }

    /**
     * Delegates to the network provider for the current connection state.
     */
    fun isOnline(): Boolean = networkProvider.isConnected()
}
