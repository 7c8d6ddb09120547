package com.elberex.results

import android.content.Context
import android.os.Looper
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountComponent
import com.elberex.core.data.CountFloatComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.parser.Deeplink
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.feather.Provides
import com.elberex.objectstore.DaoProvider
import com.elberex.results.deeplinks.ResultsParser
import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.results.screens.certificate_list.viewmodel.CertificateListViewModel
import com.elberex.results.screens.kpi.category.KpiCategoriesInteractor
import com.elberex.results.screens.kpi.details.KpiDetailsInteractor
import com.elberex.results.screens.main.MainResultsInteractor
import com.elberex.results.screens.material_list.MaterialListInteractor
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.services.ModuleAvailabilityProviderImpl
import com.elberex.testing.StandInApp
import com.elberex.testing.connectNetwork
import com.elberex.testing.signInAsAnna
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The results' jobs against the backend stand-in: the tabs the company's modules give (J1), the
 * learning results of tests and surveys by status after a sync (J2), the certificates, kept for
 * offline use (J3), the KPI with their totals and a KPI's transactions by day (J4), and the links.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ResultsJobsTest {

    /** What the shell gives the results screens: their texts, the modules' availability, the app's database. */
    class Bindings(private val context: Context) : DependencyContainer {
        @Provides
        fun provideStrings(): ResultsStringProvider = ResultsStringProvider(context)

        @Provides
        fun provideModules(): ModuleAvailabilityProvider = ModuleAvailabilityProviderImpl()

        @Provides
        fun provideDao(dao: CoreDaoProvider): DaoProvider = dao
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    @Before
    fun signIn() = runBlocking {
        connectNetwork(app)
        app.assembly.addDependencyContainer(Bindings(app))
        signInAsAnna(app)
        app.provide<ConfigurationManager>().apply { updateConfiguration(1); updateModules() }
        Unit
    }

    /** The company switches on the results with KPI (with its settings), certificates and evaluations. */
    private fun enableModules(vararg types: String) = runBlocking {
        val modules = server.core.companies.getValue(1).getAsJsonArray("modules")
        MODULES.filter { it["type"].asString in types }.forEach { modules.add(it) }
        app.provide<ConfigurationManager>().updateModules()
    }

    /** Waits for [deferred] with the main looper turning (the view models and the sync answer on it). */
    private fun <T> await(deferred: Deferred<T>): T = runBlocking {
        withTimeout(20_000) {
            while (!deferred.isCompleted) {
                shadowOf(Looper.getMainLooper()).idle()
                delay(10)
            }
        }
        deferred.await()
    }

    private fun <T> firstAfter(flow: Flow<T>, trigger: () -> Unit): T = runBlocking {
        val value = async(start = CoroutineStart.UNDISPATCHED) { flow.first() }
        trigger()
        await(value)
    }

    private fun ComponentData.title() = get(TitleComponent::class.java)?.title
    private fun ComponentData.items() = get(ListComponent::class.java)!!.items

    @Test
    fun theKpiAndCertificateTabsComeOnlyWithTheirModules() {
        val interactor = MainResultsInteractor(app.provide())
        assertFalse(interactor.kpiEnabled())
        assertFalse(interactor.certificateEnabled())

        enableModules("results", "kpi")
        assertTrue(interactor.kpiEnabled())
        assertFalse(interactor.certificateEnabled())
    }

    @Test
    fun learningResultsListTestsAndSurveysByStatusAfterASync() {
        enableModules("results", "evaluations")
        // Earlier attempts on the server: the first test passed (3 of 4 points, 50% needed), the
        // third failed, the survey answered; the second waits for checking (in the data file).
        server.evaluations.stats("tests", 1).apply {
            put(101, statistic("""{"id": 101, "current_turn": 1, "user_scores": 3, "completed": 1, "timestamp": 1700000200, "start_time": 1700000150}"""))
            put(103, statistic("""{"id": 103, "current_turn": 2, "user_scores": 0, "completed": 1, "timestamp": 1700000300, "start_time": 1700000250}"""))
        }
        server.evaluations.stats("interviews", 1)[201] =
            statistic("""{"id": 201, "completed": 1, "timestamp": 1700000400, "start_time": 1700000350}""")

        val interactor = app.provide<MaterialListInteractor>()
        await(GlobalScope.async(Dispatchers.IO) { interactor.sync() })
        assertTrue(server.calls.contains("GET tests/statistic"))

        val materials = runBlocking { interactor.getMaterials() }
        val groups = interactor.splitByStatus(materials)
        // Failed first, then passed, then not passed yet (the order of the statuses)
        assertEquals(
            listOf(StatusMaterial.FAILURE, StatusMaterial.SUCCESS, StatusMaterial.ASSIGNED),
            groups.map { it.get(StatusComponent::class.java)!!.statusMaterials.single() }
        )
        assertEquals(listOf(103), groups[0].items().map { it.get(IdComponent::class.java)?.id })
        assertEquals(setOf("tests" to 101, "interviews" to 201), groups[1].items().map { it.type() to it.get(IdComponent::class.java)?.id }.toSet())
        val checking = groups[2].items().single()
        assertEquals(102, checking.get(IdComponent::class.java)?.id)
        assertEquals(app.provide<ResultsStringProvider>().checkingDescription, checking.get(ProgressDescriptionComponent::class.java)?.description)
        // Tests never started are not results
        assertEquals(4, materials.size)
    }

    private fun ComponentData.type() = get(TypeStringComponent::class.java)?.type

    private fun statistic(json: String): JsonObject = JsonParser.parseString(json).asJsonObject

    @Test
    fun certificatesAreListedAndKeptForOfflineUse() {
        enableModules("results", "certificates", "evaluations")
        val viewModel = CertificateListViewModel()
        val certificates = firstAfter(viewModel.items) { viewModel.refresh() }
        assertEquals(listOf("Product knowledge", "Negotiation basics"), certificates.map { it.name })
        assertEquals(listOf("Evaluations", "Programs"), certificates.map { it.moduleTitle })
        assertEquals("https://files.example.com/certificates/501.pdf", certificates.first().certificateList.single().url)

        // Without the server the kept certificates are shown.
        server.close()
        val offline = CertificateListViewModel()
        assertEquals(setOf("Product knowledge", "Negotiation basics"), firstAfter(offline.items) { offline.refresh() }.map { it.name }.toSet())
    }

    @Test
    fun kpiShowTheBalanceAndEachKpiWithItsLastValue() {
        enableModules("results", "kpi")
        val (endDate, rows) = runBlocking { KpiCategoriesInteractor().getCategories() }
        assertEquals(1711843200L, endDate)
        val header = rows.first()
        assertEquals("All actions", header.get(ButtonComponent::class.java)?.text)
        assertEquals("Balance", header.title())
        assertEquals(1250.5f, header.get(CountFloatComponent::class.java)!!.value, 0.01f)
        assertEquals(150L, header.get(CountComponent::class.java)?.count)
        assertNotNull(header.get(InRatingComponent::class.java))

        val (deals, satisfaction) = rows.drop(1)
        assertEquals(listOf(7 to "Closed deals", 8 to "Customer satisfaction"), rows.drop(1).map { it.get(IdComponent::class.java)?.id to it.title() })
        assertEquals("3 deals", deals.get(DescriptionComponent::class.java)?.description)
        assertEquals(1709251200L, deals.get(TimestampComponent::class.java)?.timeMs)
        // A KPI with no value yet says so and has no date
        assertEquals(app.provide<ResultsStringProvider>().getKpiNothingYetText(), satisfaction.get(DescriptionComponent::class.java)?.description)
        assertNull(satisfaction.get(TimestampComponent::class.java))
        assertNull(satisfaction.get(InRatingComponent::class.java))
    }

    @Test
    fun aKpisTransactionsComeByDayWithTheConditionsOnTheFirstPage() {
        enableModules("results", "kpi")
        val interactor = app.provide<KpiDetailsInteractor>()
        val (meta, rows) = runBlocking { interactor.getTransactions(7, 1, inRating = true) }
        assertEquals(1, meta.currentPage)
        val header = rows.first()
        assertEquals("Every closed deal brings 5 rating points.", header.get(DescriptionComponent::class.java)?.description)
        assertEquals(1709251200L, header.get(TimestampComponent::class.java)?.timeMs)
        assertNotNull(header.get(InRatingComponent::class.java))
        // Two days, the newest first, one transaction each
        val days = rows.drop(1)
        assertEquals(2, days.size)
        assertTrue(days[0].get(TimestampComponent::class.java)!!.timeMs > days[1].get(TimestampComponent::class.java)!!.timeMs)
        assertEquals(listOf("Two contracts signed"), days[0].items().map { it.get(com.elberex.core.data.CommentComponent::class.java)?.comment })
        assertTrue(server.calls.contains("GET kpi/transactions"))

        // All KPI together: three days; a later page has no head and nothing more
        assertEquals(3, runBlocking { interactor.getTransactions(null, 1) }.second.size - 1)
        assertTrue(runBlocking { interactor.getTransactions(7, 2) }.second.isEmpty())
    }

    @Test
    fun resultsLinksOpenATabAKpiOrAFilteredList() {
        val parser = ResultsParser()
        val kpi = parser.parse(Deeplink("https://learn.example.com/kpi/7"))
        assertEquals(WebUrlConsts.Tab.KPI, kpi.tab)
        assertEquals(7, kpi.id)

        val filtered = parser.parse(Deeplink("https://learn.example.com/learning?filter=Test&filter_module_id=23"))
        assertEquals(WebUrlConsts.Tab.LEARNING, filtered.tab)
        assertEquals(WebUrlConsts.Filter.Test, filtered.filter)
        assertEquals(23, filtered.filterModuleId)

        val unknown = parser.parse(Deeplink("https://learn.example.com/somewhere?filter=Nothing"))
        assertEquals(WebUrlConsts.Tab.LEARNING, unknown.tab)
        assertNull(unknown.filter)
        assertNull(unknown.filterModuleId)
    }

    companion object {
        private val MODULES: List<JsonObject> = JsonParser.parseString(
            """[
            {"id": 20, "type": "results", "title": "My results", "available": true, "order": 7, "default_settings": {}},
            {"id": 21, "type": "kpi", "title": "KPI", "available": true, "order": 8,
             "default_settings": {"all_actions_title": "All actions", "balance_title": "Balance", "show_balance_title": true, "show_kpi_dates": true}},
            {"id": 22, "type": "certificates", "title": "Certificates", "available": true, "order": 9, "default_settings": {}},
            {"id": 23, "type": "evaluations", "title": "Evaluations", "available": true, "order": 10, "default_settings": {}}
            ]"""
        ).asJsonArray.map { it.asJsonObject }
    }
}
