package com.elberex.learningprograms

import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.feather.Provides
import com.elberex.objectstore.DaoProvider
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.categories.data.CategoriesProvider
import com.elberex.categories.data.CategoriesRepository
import com.elberex.categories.data.TagsProvider
import com.elberex.categories.data.TagsRepository
import com.elberex.categories.data.network.CategoriesApi
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.search.api.SearchApi
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.db.providers.EventItemsProvider
import com.elberex.learningprograms.data.db.providers.LearningDeadlineProvider
import com.elberex.learningprograms.data.db.providers.LearningItemsProvider
import com.elberex.learningprograms.data.db.providers.LearningItemsStatisticProvider
import com.elberex.learningprograms.data.db.providers.LearningNodesProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.learningprograms.data.repository.EventItemsRepository
import com.elberex.learningprograms.data.repository.LearningItemCommentsCountRepository
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.elberex.learningprograms.data.repository.LearningNodesRepository
import com.elberex.learningprograms.data.repository.LearningSearchRepository
import com.elberex.learningprograms.services.StatusMaterialProvider
import com.elberex.learningprograms.usecase.UpdateLongReadPageStatisticUseCase
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The learning jobs that run on the built data layer, against the backend stand-in: the comment
 * count of a track (D10), the learning search (D2) and the long read progress kept for sending (D12).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class LearningJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    private lateinit var daoProvider: LearnProgramsDaoProvider
    private lateinit var retrofit: retrofit2.Retrofit
    private lateinit var programs: LearningProgramsCompoundProvider

    @Before
    fun signIn() {
        // The device's key store the user storage keeps the password with.
        TestKeyStoreProvider.install()
        app.provide<AuthStorage>().apply {
            accessToken = "access-anna"
            refreshToken = "refresh-anna"
        }
        // What the shell gives: the app-wide database (certificates, deadlines are kept there)
        app.assembly.addDependencyContainer(object : DependencyContainer {
            @Provides
            fun provideDao(dao: CoreDaoProvider): DaoProvider = dao
        })
        daoProvider = LearnProgramsDaoProvider(app)
        retrofit = app.provide<NetworkApiFactory>().retrofit.build()
        programs = LearningProgramsCompoundProvider(daoProvider, app.provide<LearningProgramHelper>())
    }

    @Test
    fun theCommentCountOfATrackIsFetchedFromTheServer() = runBlocking {
        val repository = LearningItemCommentsCountRepository(retrofit.create(LearningItemsApi::class.java), LearningItemsProvider(daoProvider))

        // learning_track_3 of module 7 has 2 comments, 1 of them new.
        assertEquals(2 to 1, repository.getCount(7, 3))
        assertTrue(server.calls.contains("POST learning-items"))
    }

    @Test
    fun searchFindsProgramsOnTheServerAndMaterialsOfStoredPrograms() = runBlocking {
        storeProgram()
        val search = searchRepository()

        // The server's global search (the stand-in's search data is the profile area's) finds program 202.
        val online = search.search(7, "onboarding", null, isOnline = true)
        assertEquals(listOf("learning_programs" to 202), online.map { it.type to it.id })
        assertEquals("Onboarding program", online.single().title)

        // Offline only what is stored is searched: the material of program 40, with its program.
        val offline = search.search(7, "objection", null, isOnline = false)
        assertEquals(listOf(Triple("material", 402, 40)), offline.map { Triple(it.type, it.id, it.parentId) })
        assertEquals(emptyList<Any>(), search.search(7, "onboarding", null, isOnline = false))
    }

    @Test
    fun aMaterialAfterOneNotPassedIsFoundLockedWhenSkippingIsNotAllowed() = runBlocking {
        storeProgram()

        val found = searchRepository().search(7, "o", "material", isOnline = false).associateBy { it.id }

        // The user may not skip (no allow_skip_materials) and neither may the program.
        assertEquals(false, found.getValue(401).isLocked)
        assertEquals(true, found.getValue(402).isLocked)
        assertEquals(StatusMaterial.ASSIGNED, found.getValue(402).status)
    }

    @Test
    fun longReadPageProgressOnlyGrowsAndIsKeptForSending() = runBlocking {
        storeProgram()
        val update = UpdateLongReadPageStatisticUseCase(programs)

        assertEquals(50, update.execute(UpdateLongReadPageStatisticUseCase.Arguments(401, "page-1", 0.5f, 0f)))
        // Scrolling back up does not lower what was read.
        assertEquals(50, update.execute(UpdateLongReadPageStatisticUseCase.Arguments(401, "page-1", 0.2f, 0.5f)))

        val material = programs.getMaterialByIds(401).single()
        assertEquals(listOf("page-1" to 50), material.statistic?.longreadPages.orEmpty().map { it.uuid to it.percent })
        assertEquals(listOf(401 to 50), programs.getOfflineLongreadPageStatistics().map { it.materialId to it.percent })
    }

    /** Program 40 of module 7 with two materials in one section, the first a long read of one page. */
    private fun storeProgram() {
        programs.updateMaterials(listOf(
            LearningProgramMaterial().apply { id = 401; name = "Opening the talk"; materialType = "longread" },
            LearningProgramMaterial().apply { id = 402; name = "Handling objections"; materialType = "video" }
        ))
        daoProvider.provideDao<ProgramMaterialLongreadPage, String>(ProgramMaterialLongreadPage::class.java).createOrUpdate(
            ProgramMaterialLongreadPage().apply { longreadId = 401; uuid = "page-1"; position = 1; title = "Start" }
        )
        programs.addLearningPrograms(listOf(LearningProgram().apply {
            id = 40
            moduleId = 7
            name = "Sales talks"
            sections = listOf(LearningProgramSection().apply {
                id = 4
                materialLight = arrayListOf(LearningProgramSection.MaterialLight(401, 1), LearningProgramSection.MaterialLight(402, 2))
            })
        }))
    }

    private fun searchRepository(): LearningSearchRepository {
        val itemsApi = retrofit.create(LearningItemsApi::class.java)
        val nodes = LearningNodesRepository(itemsApi, LearningNodesProvider(daoProvider), LearningDeadlineProvider(daoProvider))
        val items = LearningItemsRepository(
            itemsApi,
            LearningItemsProvider(daoProvider),
            LearningItemsStatisticProvider(daoProvider),
            nodes,
            programs,
            app.provide(),
            app.provide(),
            CategoriesRepository(retrofit.create(CategoriesApi::class.java), CategoriesProvider(daoProvider)),
            TagsRepository(itemsApi, TagsProvider(daoProvider)),
            app.provide(),
            app.provide(),
            app.provide(),
            app.provide(),
            EventItemsRepository(itemsApi, EventItemsProvider(daoProvider))
        )
        return LearningSearchRepository(
            retrofit.create(SearchApi::class.java),
            items,
            nodes,
            StatusMaterialProvider(),
            programs,
            app.provide<UserStorage>()
        )
    }
}
