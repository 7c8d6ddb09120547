package com.elberex.results

import com.elberex.attestation.deeplinks.AttestationCategory
import com.elberex.attestation.deeplinks.AttestationFormatter
import com.elberex.attestation.deeplinks.AttestationFormatterArguments
import com.elberex.core.app.BaseApp
import com.elberex.core.parser.Deeplink
import com.elberex.learningprograms.deeplinks.LearningItemsFormatter
import com.elberex.modules.ModuleManager
import com.elberex.core.screens.BaseRouter
import com.elberex.results.deeplinks.ResultsParser
import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.results.screens.kpi.details.KpiDetailsPagerScreen
import com.elberex.results.screens.kpi.details.KpiDetailsScreenArguments
import com.elberex.results.screens.main.MainResultScreen
import com.elberex.results.screens.main.MainResultsScreenArguments
import com.elberex.results.screens.program_statistic.ProgramStatisticArguments
import com.elberex.results.screens.program_statistic.ProgramStatisticScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.routing.ScreenRouterState
import javax.inject.Inject

/**
 * The results module (type "results"): its tabs are the root; a link to a KPI opens that KPI's
 * details over them.
 */
class ResultsAndroidRouter @Inject constructor(
    router: Router<Screen<*, *, *, *, *>>
) : BaseRouter(router) {

    private val parser = ResultsParser()
    private val moduleManager by lazy { BaseApp.getApplication().assembly.getInstance(ModuleManager::class.java) }

    override fun start(deeplink: Deeplink?) {
        val data = deeplink?.let { parser.parse(it) }
        addScreenToBuffer {
            setRoot(
                MainResultScreen::class.java,
                MainResultsScreenArguments(data?.tab ?: WebUrlConsts.Tab.LEARNING, data?.filter, data?.filterModuleId)
            )
        }
        if (data?.tab == WebUrlConsts.Tab.KPI && data.id != null) {
            addScreenToBuffer { startKpiDetailsScreen(data.id) }
        }
    }

    /** The KPI pager, turned to the KPI of [kpiId] (the first KPI when null). */
    fun startKpiDetailsScreen(kpiId: Int?) {
        forward(KpiDetailsPagerScreen::class.java, KpiDetailsScreenArguments(kpiId))
    }

    /** A test of an evaluations module, opened in that module over the results. */
    fun startTestScreen(moduleId: Int, testId: Int) {
        moduleManager.forward(
            AttestationFormatter().format(
                AttestationFormatterArguments(moduleId = moduleId, contentId = testId, isFullScreenOpening = true)
            )
        )
    }

    /** A survey of an evaluations module, opened in that module over the results. */
    fun startSurveyScreen(moduleId: Int, surveyId: Int) {
        moduleManager.forward(
            AttestationFormatter().format(
                AttestationFormatterArguments(
                    moduleId = moduleId,
                    categoryType = AttestationCategory.INTERVIEWS,
                    contentId = surveyId,
                    isFullScreenOpening = true
                )
            )
        )
    }

    /** The statistics of a learning program. */
    fun startProgramStatisticScreen(moduleId: Int, programId: Int, type: String) {
        forward(ProgramStatisticScreen::class.java, ProgramStatisticArguments(moduleId, programId, type))
    }

    /** The program (or track) itself, in its learning module. */
    fun startProgram(moduleId: Int, programId: Int, type: String) {
        val arguments = if (type == "trajectory") LearningItemsFormatter.Arguments(moduleId, trackId = programId)
        else LearningItemsFormatter.Arguments(moduleId, programId = programId)
        moduleManager.forward(LearningItemsFormatter().format(arguments))
    }

    override fun createState(): ScreenRouterState? = null
}
