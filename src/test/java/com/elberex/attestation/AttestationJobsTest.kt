package com.elberex.attestation

import android.os.Looper
import com.elberex.attestation.data.db.competencies.CompetenciesStatisticUserAnswer
import com.elberex.attestation.data.db.competencies.CompetenciesUserResults
import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.screens.competencies.competenies_details.CompetenciesDetailsInteractor
import com.elberex.attestation.screens.competencies.competency_process.CompetencyProcessInteractor
import com.elberex.attestation.screens.interviews.details.InterviewDetailsInteractor
import com.elberex.attestation.screens.interviews.process.InterviewProcessInteractor
import com.elberex.attestation.screens.tests.grid_answers.TestAnswersGridInteractor
import com.elberex.attestation.screens.tests.list.TestListInteractor
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.ListComponent
import com.elberex.attestation.screens.tests.process.AttestationInteractor
import com.elberex.attestation.screens.tests.results.TestResultInteractor
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.attestation.sync.competencies.CompetenciesSynchronizationService
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.finaltest.data.common.McqOptionItem
import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.feather.Provides
import com.elberex.objectstore.DaoProvider
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import com.elberex.testing.connectNetwork
import com.elberex.testing.signInAsAnna
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.elberex.testing.waitUntil

/**
 * The evaluations' data jobs against the backend stand-in: a sync brings the tests (with their
 * levels and statistics), the surveys and the competency tests into the device's storage, which
 * the tabs of the evaluations screen then list (O1, O5).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class AttestationJobsTest {

    private val app get() = BaseApp.getApplication()

    /** What the shell gives: the database, and the modules (here the company has both evaluation modules). */
    class Bindings : DependencyContainer {
        /** The app-wide database (certificates of finished tests are kept there). */
        @Provides
        fun provideDao(dao: CoreDaoProvider): DaoProvider = dao

        /** The evaluations' texts (the shell's ActivityDependencies gives them). */
        @Provides
        fun provideStrings(): AttestationStringResourceProvider = AttestationStringResourceProvider(BaseApp.getApplication())

        @Provides
        fun provideModules(): ModuleAvailabilityProvider = object : ModuleAvailabilityProvider {
            override fun isModuleAvailable(moduleId: Int) = true
            override fun isModuleAvailable(type: String) = type == "evaluations" || type == "competencies"
        }
    }

    @Before
    fun signIn() {
        runBlocking { signInNow() }
    }

    private suspend fun signInNow() {
        // The device is online
        connectNetwork(app)
        app.assembly.addDependencyContainer(Bindings())
        signInAsAnna(app)
        app.provide<ConfigurationManager>().apply { updateConfiguration(1); updateModules() }
    }

    private fun sync(): Exception? = runBlocking {
        var result: Result<Exception?>? = null
        app.provide<AttestationSynchronizationService>().syncBlocking(object : UpdateListener {
            override fun onEndUpdate() {
                if (result == null) result = Result.success(null)
            }

            override fun onError(error: Exception) {
                result = Result.success(error)
            }
        })
        withTimeout(20_000) {
            while (result == null || app.provide<AttestationSynchronizationService>().inProgress()) {
                shadowOf(Looper.getMainLooper()).idle()
                delay(10)
            }
        }
        result!!.getOrNull()
    }

    @Test
    fun syncStoresTestsSurveysAndCompetencies() {
        assertNull(sync())

        val tests = app.provide<TestProvider>().list
        assertEquals(listOf(101, 102, 103), tests.map { it.id }.sorted())
        assertEquals(2, tests.first { it.id == 101 }.questions.size)
        // The second level is closed: its tests are shown locked
        assertEquals(listOf(true, false), app.provide<TestLevelProvider>().getListOrdered()!!.map { it.isAvailable })
        // The user's earlier attempt of the test with an open question waits for checking
        assertTrue(app.provide<TestStatisticProvider>().list.first { it.id == 102 }.isChecking)
        assertEquals(listOf(201), app.provide<InterviewProvider>().list.map { it.id })
        assertEquals(listOf(301), app.provide<CompetenciesProvider>().list.map { it.id })
    }

    private val server get() = StandInApp.server

    private fun syncCompetencies() {
        var ended = false
        app.provide<CompetenciesSynchronizationService>().sync(object : UpdateListener {
            override fun onEndUpdate() {
                ended = true
            }

            override fun onError(error: Exception) {
                throw error
            }
        })
        waitUntil(20) { ended }
    }

    /** O2: an attempt is counted, scored, stored and sent; its result and answers are then shown. */
    @Test
    fun testAttemptIsScoredStoredAndSent() {
        assertNull(sync())
        val interactor = app.provide<AttestationInteractor>()
        val test = interactor.getTest(101)!!
        val turn = interactor.incrementTurnsCount(101)
        interactor.startSession(101)
        // The first question answered right, the second (two right options) only half
        val answers = mapOf(
            1001 to listOf(McqOptionItem(null, "a", true, 10011, true), McqOptionItem(null, "b", false, 10012, false)),
            1002 to listOf(McqOptionItem(null, "a", true, 10021, true), McqOptionItem(null, "b", true, 10022, false),
                McqOptionItem(null, "c", false, 10023, false))
        )
        var ended = false
        interactor.endSessionOnce(true, test, answers, turn) { ended = true }
        // A second end of the same attempt is ignored
        interactor.endSessionOnce(true, test, emptyMap(), turn) { throw AssertionError("ended twice") }
        waitUntil(20) { ended && "tests 101" in server.evaluations.posts }

        val result = app.provide<TestResultInteractor>().getResult(101)!!
        assertEquals(50, result.percent)
        assertTrue(result.canRetry)
        val grid = app.provide<TestAnswersGridInteractor>().getData(101, false).content
        assertEquals(listOf(1001, 1002), grid.map { it.id })
        assertTrue(grid[0].isCorrect)
        assertFalse(grid[1].isCorrect)
        assertTrue((grid[0].items.first { it is McqAnswer } as McqAnswer).isSelected)
        assertEquals(50, server.evaluations.stats("tests", 1)[101]!!["last_user_scores"].asInt * 100 / test.test.maxScores)
    }

    /** O3: a survey's questions (options, or a comment for the open one) and its answers sent once taken. */
    @Test
    fun surveyIsTakenAndSent() {
        assertNull(sync())
        val process = app.provide<InterviewProcessInteractor>()
        val survey = runBlocking { process.getInterview(201) }
        assertEquals(listOf(2001, 2002), survey.questions.map { it.id })
        process.startSession()
        process.endSession(
            201,
            mapOf(2001 to listOf(McqOptionItem(null, "a", false, 20011, true)), 2002 to emptyList()),
            mapOf(2002 to "More practice")
        )
        waitUntil(20) { "interviews 201" in server.evaluations.posts }
        assertTrue(app.provide<InterviewDetailsInteractor>().getDetails(201)!!.isCompleted)
    }

    /** O4: a competency test's questions come from the server; the attempt is sent and scored there. */
    @Test
    fun competencyAttemptIsScoredByTheServer() {
        syncCompetencies()
        val process = app.provide<CompetencyProcessInteractor>()
        val questions = process.loadQuestions(301).blockingGet().questions
        assertEquals(listOf(3001, 3002), questions.map { it.id })
        val turn = process.incrementTurnsCount(301)
        // The first question answered right, the second wrong
        val statistic = process.getCompetencyStatistic(301).apply {
            changed = true
            completed = true
            currentTurn = turn
            userResults = questions.map { question ->
                CompetenciesUserResults(question.id, question.question, question.recommendation, question.type,
                    question.options.map { option ->
                        val chosen = if (question.id == 3001) option.correct == 1 else option.correct == 0
                        CompetenciesStatisticUserAnswer(option.id, option.mcqAnswer, null, option.correct == 1, chosen)
                    })
            }
        }
        var ended = false
        process.endSession(statistic) { ended = true }
        waitUntil(20) { ended && "competencies 301" in server.evaluations.posts }
        assertEquals(50, app.provide<CompetenciesTestStatisticProvider>().getObject(301)!!.percent)
        assertTrue(app.provide<CompetenciesDetailsInteractor>().hasResults(301))
    }

    /** O1: the tests tab lists the tests by level after a sync; a closed level's tests are locked, a checked attempt says so. */
    @Test
    fun testsTabListsTestsByLevel() {
        assertNull(sync())
        val levels = TestListInteractor().getItemsFromDatabase()
        assertEquals(listOf(1, 2), levels.map { (it.data[IdComponent::class.java] as IdComponent).id })
        val tests = levels.map { level -> (level.data[ListComponent::class.java] as ListComponent).items }
        val open = tests[0].first { (it.data[IdComponent::class.java] as IdComponent).id == 102 }
        assertEquals("On checking", (open.data[DescriptionComponent::class.java] as DescriptionComponent).description)
        assertTrue(tests[1].all { it.data.containsKey(IsLockComponent::class.java) && !it.data.containsKey(ClickableComponent::class.java) })
    }
}
