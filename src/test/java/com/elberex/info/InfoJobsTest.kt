package com.elberex.info

import com.elberex.core.app.BaseApp
import com.elberex.core.parser.Deeplink
import com.elberex.feature_api.FeatureDependencies
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.deeplinks.InfoParser
import com.elberex.info.screens.materials.MaterialsInteractor
import com.elberex.info.services.repo.InfoRepository
import com.elberex.testing.StandInApp
import com.elberex.testing.connectNetwork
import com.elberex.testing.signInAsAnna
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.elberex.info.data.repository.InfoRepository as InfoSearchRepository

/**
 * The info module's jobs against the backend stand-in: browsing categories, subcategories and
 * materials (L1), opening a material, which records its view and clears its new mark (L2), the
 * search in the stored materials (L4), and the links that open them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class InfoJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    @Before
    fun signIn() {
        // The device is online (opening a material sends its marks at once only then).
        connectNetwork(app)
        signInAsAnna(app)
        // What the router does first: the feature registers its providers
        InfoFeatureHolder.get(object : FeatureDependencies {})
    }

    @Test
    fun categoryOpensWithItsSubcategoriesAndMaterialsInOrder() = runBlocking {
        val interactor = app.provide<MaterialsInteractor>()
        interactor.fetchCategory(1)

        val category = interactor.getCategory(1)!!
        assertEquals("Company policies", category.title)
        assertEquals(listOf("HR", "Security"), category.subcategories.sortedByDescending { it.order }.map { it.name })
        val hr = category.subcategories.first { it.name == "HR" }
        assertEquals(listOf(101, 102), hr.materials.sortedByDescending { it.order }.map { it.id })
        assertTrue(interactor.getMaterial(101)!!.isNew)
        assertTrue(server.calls.containsAll(listOf("POST infos/categories", "POST infos/subcategories", "POST infos/materials")))
    }

    @Test
    fun fullSyncKeepsEveryCategoryAndCountsNewMaterials() = runBlocking {
        val repository = app.provide<InfoRepository>()
        repository.fetchAll()

        val categories = repository.getCategories()
        assertEquals(listOf(1, 2, 3), categories.map { it.id })
        assertEquals(2, categories.first { it.id == 1 }.newMaterialsCount)
        // The interactive catalog is downloaded as an "info" item of its archive
        assertEquals("info", categories.first { it.id == 3 }.downloadable!!.type)
        assertNull(categories.first { it.id == 1 }.downloadable)
    }

    @Test
    fun openingAMaterialSendsItsViewAndClearsItsNewMark() = runBlocking {
        val interactor = app.provide<MaterialsInteractor>()
        interactor.fetchCategory(1)
        val material = interactor.getMaterial(101)!!

        interactor.markViewed(12, material)

        assertFalse(interactor.getMaterial(101)!!.isNew)
        assertEquals(listOf("material:101"), server.info.cleared[1])
        assertTrue(server.info.views[1]!!.containsKey("material:101"))
        assertEquals(1, interactor.getCategory(1)!!.newMaterialsCount)
        // A second opening sends nothing more
        interactor.markViewed(12, interactor.getMaterial(101)!!)
        assertEquals(listOf("material:101"), server.info.cleared[1])
        // Fetched anew, the material stays read
        interactor.fetchCategory(1)
        assertFalse(interactor.getMaterial(101)!!.isNew)
    }

    @Test
    fun viewsMadeOfflineAreSentWithTheNextRequest() = runBlocking {
        val interactor = app.provide<MaterialsInteractor>()
        interactor.fetchCategory(2)
        val provider = app.provide<InfoCompoundProvider>()
        provider.addMaterialStatisticView(com.elberex.info.data.local.InfoMaterialViewDate(201, 1_700_000_000))
        assertEquals(1, provider.getPendingMaterialViews().size)

        interactor.fetchCategory(2)

        assertEquals(1_700_000_000, server.info.views[1]!!["material:201"])
        assertTrue(provider.getPendingMaterialViews().isEmpty())
    }

    @Test
    fun searchFindsStoredMaterialsByNameOrDescriptionInACategoryOrAll() = runBlocking {
        app.provide<InfoRepository>().fetchAll()
        val search = app.provide<InfoSearchRepository>()

        assertEquals(listOf(103), search.search(12, 1, "PASSWORD")!!.first().page.items.map { it.id })
        assertEquals(listOf(201), search.search(12, null, "first start")!!.first().page.items.map { it.id })
        assertTrue(search.search(12, 2, "password")!!.first().page.items.isEmpty())
        assertNull(search.search(12, 1, "  "))
    }

    @Test
    fun linkNamesTheCategoryTheMaterialOrTheCatalog() {
        val material = InfoParser().parse(Deeplink("https://learn.example.com/category/1/material/101"))
        assertEquals(1, material.categoryId)
        assertEquals(101, material.materialId)
        assertNull(material.htmlId)

        val catalog = InfoParser().parse(Deeplink("https://learn.example.com/html/3"))
        assertNull(catalog.categoryId)
        assertEquals(3, catalog.htmlId)
    }
}
