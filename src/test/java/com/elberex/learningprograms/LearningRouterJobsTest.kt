package com.elberex.learningprograms

import android.content.Context
import android.widget.TextView
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.ToggleAnswer
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.viewers.ViewersTestBindings
import com.elberex.core.viewers.showCurrent
import com.elberex.core.viewers.viewersActivity
import com.elberex.feather.Provides
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.data.db.tables.ProgramMaterialQuestionSection
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestAnswer
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.learningprograms.screens.test.grid_answers.LearningProgramsMaterialTestGridAnswersScreen
import com.elberex.learningprograms.screens.test.process.ProgramMaterialTestScreen
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.learningprograms.services.ProgramMaterialTestSettingsProvider
import com.elberex.router.Router
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import javax.inject.Singleton

/**
 * A program's material opened through the learning router as the program screen opens it (D7):
 * the stored test is taken, its attempt kept as the result, and the attempt's answers shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class LearningRouterJobsTest {

    private val app get() = BaseApp.getApplication()

    /** What the shell's providers give the learning screens besides the viewers' bindings. */
    class LearningTestBindings(private val context: Context) : DependencyContainer {
        @Provides
        @Singleton
        fun provideTestSettings() = ProgramMaterialTestSettingsProvider(context)

        @Provides
        @Singleton
        fun provideStrings() = LearningProgramStringProvider(context)
    }

    private lateinit var programs: LearningProgramsCompoundProvider
    private lateinit var daoProvider: LearnProgramsDaoProvider

    @Before
    fun setUp() {
        TestKeyStoreProvider.install()
        app.assembly.addDependencyContainer(ViewersTestBindings(app))
        app.assembly.addDependencyContainer(LearningTestBindings(app))
        app.provide<AuthStorage>().apply { accessToken = "access-anna"; refreshToken = "refresh-anna" }
        daoProvider = app.provide()
        programs = app.provide()
    }

    @Test
    fun aTestMaterialIsTakenThroughTheRouterAndItsAttemptShownInTheGrid() {
        storeTest()
        val activity = viewersActivity()
        val router = LearningProgramsRouter(Router())

        router.startMaterialTestScreen(501, 50)
        val test = showCurrent<ProgramMaterialTestScreen>(router, activity)
        val questions = questionsOf(test.presenter)
        assertEquals(listOf(1, 2), questions.map { it.id })

        // The right option of each question is picked, then the test is finished.
        questions.forEach { question -> question.items.filterIsInstance<ToggleAnswer>().forEach { it.isSelected = it.isCorrect } }
        test.presenter.onFinishClick(questions)
        waitUntil { programs.getStatistic(501) != null }

        val attempt = programs.getStatistic(501)!!
        assertEquals("completed", attempt.status)
        assertEquals(100, attempt.percent)
        assertEquals(1, attempt.attempt)
        assertEquals(listOf(1 to listOf(12), 2 to listOf(21)), attempt.results.map { it.id to it.userAnswers })

        router.startMaterialTestAnswersGridScreen(501, 50, false)
        val grid = showCurrent<LearningProgramsMaterialTestGridAnswersScreen>(router, activity)
        waitUntil { questionsOf(grid.presenter).isNotEmpty() }
        assertEquals(listOf(true, true), questionsOf(grid.presenter).map { it.isCorrect })
        assertEquals("Product quiz", activity.findViewById<TextView>(com.elberex.learning_programs.R.id.title).text.toString())
    }

    @Suppress("UNCHECKED_CAST")
    private fun questionsOf(presenter: CertificationPresenter<*, *, *, *>): List<Question<*>> =
        CertificationPresenter::class.java.getDeclaredMethod("getQuestions").let {
            it.isAccessible = true
            it.invoke(presenter) as List<Question<*>>
        }

    /** Program 50 of module 7 with test material 501: two questions of one section, 5 points each, 70% to pass. */
    private fun storeTest() {
        programs.updateMaterials(listOf(LearningProgramMaterial().apply {
            id = 501; name = "Product quiz"; materialType = "test"; attemptsCount = 3; testBarrier = 70; maxPoints = 10
        }))
        daoProvider.provideDao<ProgramMaterialQuestionSection, Int>(ProgramMaterialQuestionSection::class.java).createOrUpdate(
            ProgramMaterialQuestionSection().apply { id = 9; materialId = 501; position = 1 }
        )
        val questions = daoProvider.provideDao<ProgramMaterialTestQuestion, Int>(ProgramMaterialTestQuestion::class.java)
        listOf(1 to listOf(11 to false, 12 to true), 2 to listOf(21 to true, 22 to false)).forEach { (questionId, options) ->
            questions.createOrUpdate(ProgramMaterialTestQuestion().apply {
                id = questionId; materialId = 501; sectionId = 9; order = questionId; score = 5; questionType = "mcq"
                name = "Question $questionId"
                this.options = ArrayList(options.map { (optionId, correct) ->
                    ProgramMaterialTestAnswer().apply { id = optionId; type = "mcq"; isCorrect = correct; mcqAnswer = "Option $optionId" }
                })
            })
        }
        programs.addLearningPrograms(listOf(LearningProgram().apply {
            id = 50; moduleId = 7; name = "Product basics"
            sections = listOf(LearningProgramSection().apply {
                id = 5
                materialLight = arrayListOf(LearningProgramSection.MaterialLight(501, 1))
            })
        }))
    }
}
