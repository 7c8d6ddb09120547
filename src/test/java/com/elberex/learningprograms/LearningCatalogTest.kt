package com.elberex.learningprograms

import com.elberex.categories.data.CategoriesProvider
import com.elberex.categories.data.CategoriesRepository
import com.elberex.categories.data.TagsProvider
import com.elberex.categories.data.TagsRepository
import com.elberex.categories.data.model.CategoryModel
import com.elberex.categories.data.model.TagModel
import com.elberex.categories.data.network.CategoriesApi
import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.testing.StandInApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The catalogue the learning lists are grouped and filtered by (D1 categories, D3 tags), fetched
 * from the backend stand-in into the learning database and read back from it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class LearningCatalogTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    private lateinit var daoProvider: LearnProgramsDaoProvider
    private lateinit var retrofit: retrofit2.Retrofit

    @Before
    fun signIn() {
        app.provide<AuthStorage>().apply {
            accessToken = "access-anna"
            refreshToken = "refresh-anna"
        }
        daoProvider = LearnProgramsDaoProvider(app)
        retrofit = app.provide<NetworkApiFactory>().retrofit.build()
    }

    @Test
    fun categoriesOfTheLearningModuleAreFetchedAndReadByIds() = runBlocking {
        val repository = CategoriesRepository(retrofit.create(CategoriesApi::class.java), CategoriesProvider(daoProvider))

        repository.fetch(7, "learning_items")

        assertEquals(
            setOf(CategoryModel(1, "Onboarding", 2), CategoryModel(2, "Sales skills", 1)),
            repository.getCategories(7, "learning_items", null).toSet()
        )
        assertEquals(listOf(CategoryModel(2, "Sales skills", 1)), repository.getCategories(7, "learning_items", listOf(2)))
        // Another content type of the same module has none stored.
        assertEquals(emptyList<CategoryModel>(), repository.getCategories(7, "events", null))
        assertEquals("GET categories", server.calls.last())
    }

    @Test
    fun tagsAreFetchedAndARefetchDropsTagsTheServerNoLongerHas() = runBlocking {
        val repository = TagsRepository(retrofit.create(LearningItemsApi::class.java), TagsProvider(daoProvider))

        repository.fetch(7)
        assertEquals(listOf(TagModel(12, "Communication"), TagModel(13, "Negotiation")), repository.getTags(7, listOf(12, 13)).sortedBy { it.id })

        server.learning.modules.getValue(7).getAsJsonArray("tags").remove(0)
        repository.fetch(7)

        assertEquals(listOf(12, 13), repository.getTags(7).map { it.id }.sorted())
    }

    @Test
    fun anUnknownModuleLeavesTheStoredTagsAsTheyWere() = runBlocking {
        val repository = TagsRepository(retrofit.create(LearningItemsApi::class.java), TagsProvider(daoProvider))
        repository.fetch(7)

        // The server answers an error without tags: the fetch of module 99 stores nothing.
        repository.fetch(99)

        assertEquals(3, repository.getTags(7).size)
        assertEquals(emptyList<TagModel>(), repository.getTags(99))
    }
}
