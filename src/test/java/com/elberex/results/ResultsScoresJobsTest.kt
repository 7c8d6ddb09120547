package com.elberex.results

import android.view.View
import android.widget.TextView
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.AttestationJobsTest
import com.elberex.attestation.VideoConferenceJobsTest
import com.elberex.attestation.screens.interviews.details.InterviewDetailsAndroidScreen
import com.elberex.attestation.screens.tests.details.TestDetailsAndroidScreen
import com.elberex.attestation.screens.tests.grid_answers.TestAnswersGridAndroidScreen
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ModuleLinkParser
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.viewers.ViewersTestBindings
import com.elberex.core.viewers.showCurrent
import com.elberex.core.viewers.viewersActivity
import com.elberex.feather.Provides
import com.elberex.modules.Module
import com.elberex.modules.ModuleManager
import com.elberex.modules.ModuleRouterState
import com.elberex.results.screens.material_list.MaterialListAndroidScreen
import com.elberex.results.screens.material_list.MaterialListArguments
import com.elberex.router.Router
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import com.elberex.testing.connectNetwork
import com.elberex.testing.signInAsAnna
import com.elberex.testing.waitFor
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * J5: the scores of a test or a survey in the results. The results' learning tab lists them after
 * a sync; a tap hands the module navigation a link to the evaluations module, which opens the
 * test's page (its attempts, the best attempt's answers) or the survey's page (answered).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ResultsScoresJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    /**
     * The shell's module navigation as far as these tests go: ModuleRouter would start the linked
     * module in its own activity; here the links it is asked for are kept, in order, for the test
     * to hand to that module's router as ModuleRouter does.
     */
    class LinksAskedFor : ModuleManager(Router()) {
        val links = mutableListOf<String>()
        override fun forward(deeplink: String) {
            links += deeplink
        }

        override fun replace(deeplink: String) = throw UnsupportedOperationException(deeplink)
        override fun route(deeplink: String) = throw UnsupportedOperationException(deeplink)
        override fun getModule(moduleId: Int): Module? = null
        override fun createState(): ModuleRouterState? = null
        override fun fromState(routerState: ModuleRouterState?) = Unit
    }

    /** What the shell's ApplicationDependenciesProvider gives the links. */
    class LinkBindings : DependencyContainer {
        @Provides
        @Singleton
        fun provideModules(): ModuleManager = LinksAskedFor()

        @Provides
        @Singleton
        fun provideWebUrl() = WebUrlDeeplinkProvider()

        @Provides
        @Singleton
        fun provideCompanyId(): CompanyIdProvider = CompanyIdProvider()
    }

    @Before
    fun signIn() = runBlocking {
        connectNetwork(app)
        app.assembly.addDependencyContainer(ViewersTestBindings(app))
        app.assembly.addDependencyContainer(ResultsJobsTest.Bindings(app))
        app.assembly.addDependencyContainer(AttestationJobsTest.Bindings())
        app.assembly.addDependencyContainer(VideoConferenceJobsTest.ConferenceBindings())
        app.assembly.addDependencyContainer(LinkBindings())
        signInAsAnna(app)
        // The company has the results and an evaluations module (23)
        server.core.companies.getValue(1).getAsJsonArray("modules").apply { MODULES.forEach { add(it) } }
        app.provide<ConfigurationManager>().apply { updateConfiguration(1); updateModules() }
        // Earlier attempts on the server: the first test passed (3 of 4 points), the survey answered
        server.evaluations.stats("tests", 1)[101] =
            statistic("""{"id": 101, "current_turn": 1, "user_scores": 3, "completed": 1, "timestamp": 1700000200, "start_time": 1700000150}""")
        server.evaluations.stats("interviews", 1)[201] =
            statistic("""{"id": 201, "completed": 1, "timestamp": 1700000400, "start_time": 1700000350}""")
    }

    private fun statistic(json: String): JsonObject = JsonParser.parseString(json).asJsonObject

    private fun ComponentData.type() = get(TypeStringComponent::class.java)?.type
    private fun ComponentData.id() = get(IdComponent::class.java)?.id

    /** The results' learning tab, pulled to sync, with its rows (grouped by status) once they come. */
    private fun learningTab(router: ResultsAndroidRouter): Pair<MaterialListAndroidScreen, List<ComponentData>> {
        router.forward(MaterialListAndroidScreen::class.java, MaterialListArguments())
        val tab = showCurrent<MaterialListAndroidScreen>(router, viewersActivity())
        tab.presenter.onRefresh()
        val rows = waitFor(20) {
            tab.presenter.filterController.sourceItems.takeIf { items -> items.any { it.type() == "tests" && it.id() == 101 } }
        }
        return tab to rows
    }

    /** The link the results asked for, opened by its module's router as ModuleRouter opens it. */
    private fun openInEvaluations(): AttestationAndroidRouter {
        val link = (app.provide<ModuleManager>() as LinksAskedFor).links.single()
        val router = AttestationAndroidRouter(Router())
        router.handleArguments(app.provide<ModuleLinkParser>().parse(Deeplink(link)))
        return router
    }

    @Test
    fun aTestsScoresOpenFromTheResultsInItsEvaluationsModule() {
        val (tab, rows) = learningTab(ResultsAndroidRouter(Router()))
        tab.presenter.onComponentClick(rows.first { it.type() == "tests" && it.id() == 101 }, null)

        val link = (app.provide<ModuleManager>() as LinksAskedFor).links.single()
        assertTrue(link, link.contains("/evaluations/23/tests/101"))
        val evaluations = openInEvaluations()
        val page = showCurrent<TestDetailsAndroidScreen>(evaluations, viewersActivity())
        val attempts = waitFor { page.view.root.findViewById<TextView>(R_2.id.turn_count)?.text?.toString()?.takeIf { it.isNotEmpty() } }
        assertEquals("Attempt 1 of 3", attempts)

        // The answers of the best attempt
        val details = waitFor { page.view.root.findViewById<View>(R_2.id.button_details)?.takeIf { it.isShown } }
        details.performClick()
        assertTrue("${evaluations.currentScreen}", evaluations.currentScreen is TestAnswersGridAndroidScreen)
    }

    @Test
    fun aSurveysPageOpensFromTheResultsAnswered() {
        val (tab, rows) = learningTab(ResultsAndroidRouter(Router()))
        tab.presenter.onComponentClick(rows.first { it.type() == "interviews" && it.id() == 201 }, null)

        val evaluations = openInEvaluations()
        val page = showCurrent<InterviewDetailsAndroidScreen>(evaluations, viewersActivity())
        waitFor { page.view.root.findViewById<TextView>(R_2.id.title)?.text?.toString()?.takeIf { it.isNotEmpty() } }
        // Answered: it can't be taken again
        assertTrue(page.view.root.findViewById<View>(R_2.id.button_start).visibility != View.VISIBLE)
    }

    companion object {
        private val MODULES: List<JsonObject> = JsonParser.parseString(
            """[
            {"id": 20, "type": "results", "title": "My results", "available": true, "order": 7, "default_settings": {}},
            {"id": 23, "type": "evaluations", "title": "Evaluations", "available": true, "order": 10, "default_settings": {}}
            ]"""
        ).asJsonArray.map { it.asJsonObject }
    }
}
