package com.elberex.learningprograms

import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.learningprograms.screens.longread2.LongReadScreen
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.viewers.ViewersTestBindings
import com.elberex.core.viewers.showCurrent
import com.elberex.core.viewers.viewersActivity
import com.elberex.feather.Provides
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.models.ReviewHeadModel
import com.elberex.learningprograms.data.models.ReviewModel
import com.elberex.learningprograms.screens.reviews.review_edit.EditReviewScreen
import com.elberex.learningprograms.screens.reviews.review_list.ReviewListAdapter
import com.elberex.learningprograms.screens.reviews.review_list.ReviewListScreen
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.objectstore.DaoProvider
import com.elberex.providers.FeatureModules
import com.elberex.router.Router
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.services.ModuleDescriptionProviderImpl
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.testing.waitFor
import com.elberex.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import javax.inject.Singleton

/**
 * Learning screens opened through the learning router as the app joins them (the features the
 * shell's FeatureModules give, against the backend stand-in): a track with its nodes (D4), a
 * track's reviews written and listed (D9) and a completed track's certificate opened from it (D11).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class LearningScreensJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    /** What the shell's providers give the learning screens besides the viewers' bindings. */
    class ShellBindings(private val context: android.content.Context) : DependencyContainer {
        @Provides
        @Singleton
        fun provideStrings() = LearningProgramStringProvider(context)

        @Provides
        fun provideDao(dao: CoreDaoProvider): DaoProvider = dao

        @Provides
        @Singleton
        fun provideModuleDescriptions(impl: ModuleDescriptionProviderImpl): ModuleDescriptionProvider = impl
    }

    @Before
    fun setUp() {
        TestKeyStoreProvider.install()
        app.assembly.addDependencyContainer(ViewersTestBindings(app))
        app.assembly.addDependencyContainer(ShellBindings(app))
        app.assembly.addDependencyContainer(FeatureModules())
        app.provide<AuthStorage>().apply { accessToken = "access-anna"; refreshToken = "refresh-anna" }
        // As the learning module does when it is opened: the feature's view models join the assembly.
        app.provide<ProgramsFeatureApi>()
    }

    @Test
    fun aReviewWrittenOnTheEditScreenLeadsTheListWithTheNewAverage() {
        val activity = viewersActivity()
        val router = LearningProgramsRouter(Router())

        router.navigate(LearningProgramsRouter.toEditReviewScreen(0f, 3, "trajectory", 7, 2, true, true, true, true, true))
        val edit = showCurrent<EditReviewScreen>(router, activity)
        edit.root.findViewById<RatingBar>(R_2.id.rating_bar).rating = 5f
        edit.root.findViewById<AppCompatEditText>(R_2.id.review_input).setText("Clear and short")
        edit.root.findViewById<View>(R_2.id.mark_button).performClick()
        waitUntil { server.learning.feedback.getValue("learning_track_3").any { it["user_id"].asInt == 1 } }
        assertEquals("Clear and short", server.learning.feedback.getValue("learning_track_3").single { it["user_id"].asInt == 1 }["comment"].asString)

        router.navigate(LearningProgramsRouter.toReviewListScreen(3, 7, "trajectory", 3, true, true, true, true, false))
        val list = showCurrent<ReviewListScreen>(router, activity)
        val adapter = list.root.findViewById<RecyclerView>(R_2.id.list).adapter as ReviewListAdapter
        waitUntil { adapter.data.size == 4 }

        val head = adapter.data.first() as ReviewHeadModel
        assertEquals(11f / 3, head.averageMark, 0.01f)
        assertEquals(3, head.count)
        // Newest first: the user's own review, then the others'.
        assertEquals(listOf("Clear and short", "Too long", "Good start"), adapter.data.drop(1).map { (it as ReviewModel).comment })
    }

    @Test
    fun aLongReadMaterialIsReadToItsEndAndItsProgressKept() {
        val programs = app.provide<LearningProgramsCompoundProvider>()
        val text = server.learning.files.getValue("opening-the-talk-1.md")
        programs.updateMaterials(listOf(LearningProgramMaterial().apply { id = 401; name = "Opening the talk"; materialType = "longread" }))
        app.provide<LearnProgramsDaoProvider>().provideDao<ProgramMaterialLongreadPage, String>(ProgramMaterialLongreadPage::class.java).createOrUpdate(
            ProgramMaterialLongreadPage().apply {
                longreadId = 401; uuid = "page-1"; position = 1; title = "Start"; format = "markdown"
                file = ApiFile(server.learning.fileUrl("opening-the-talk-1.md"), text.toByteArray().size.toLong())
            }
        )
        val activity = viewersActivity()
        val router = LearningProgramsRouter(Router())

        router.startLongreadScreen(401, "Opening the talk", null)
        val longRead = showCurrent<LongReadScreen>(router, activity)
        // The page's text is fetched from the server and shown under its title.
        waitFor(20) { textView(longRead.root, "Greet the customer by name.") }
        textView(longRead.root, app.getString(R_2.string.common_finish_button))!!.let { it as View }.performClick()

        // The copy kept for sending is written after the page's statistic, in the same step.
        waitUntil { programs.getOfflineLongreadPageStatistics().singleOrNull()?.percent == 100 }
        assertEquals(401, programs.getOfflineLongreadPageStatistics().single().materialId)
        assertEquals(listOf("page-1" to 100), programs.getLongreadPageStatistics(401).map { it.uuid to it.percent })
    }

    private fun textView(view: View, text: String): TextView? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView -> view.takeIf { it.text?.toString() == text }
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
        else -> null
    }
}
