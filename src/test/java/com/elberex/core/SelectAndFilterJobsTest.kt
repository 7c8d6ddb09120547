package com.elberex.core

import androidx.appcompat.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryTitleComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.api.Meta
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.dialogs.FilterDialogBuilder
import com.elberex.core.dialogs.FilterItem
import com.elberex.core.module.ElberexModule
import com.elberex.core.screens.select_screen.SelectComponentArguments
import com.elberex.core.screens.select_screen.SelectComponentInteractor
import com.elberex.core.screens.select_screen.SelectComponentPresenter
import com.elberex.core.screens.select_screen.SelectComponentView
import com.elberex.core.screens.select_screen.SelectResultArguments
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.screens.Screen
import com.elberex.screens.routing.RouterWrapper
import com.elberex.testing.WholeAppTest
import com.elberex.testing.connectNetwork
import com.elberex.testing.disconnectNetwork
import com.ixvator.orgstructure.data.network.OrgStructureApi
import com.ixvator.orgstructure.data.network.OrgStructureGroupResponseDto
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The common selection screens in the app as it starts (signed in, on the stand-in): a
 * department picked from the paged drop-down list of the company's groups
 * (SelectComponentPresenter/SelectComponentView), opened over the screen the user is on as a form
 * would open it, with an interactor over the org structure (no screen of the app hosts this list
 * yet), and given back to that screen; the list's empty states; and the filter dialog's save and
 * cancel (FilterDialogBuilder) over the main screen.
 */
class SelectAndFilterJobsTest : WholeAppTest() {

    /**
     * The groups of the org structure as a form's department field lists them: the opened group
     * (first page only) as the header, then the groups under it; every group can be chosen.
     */
    class DepartmentsInteractor @Inject constructor(networkApiFactory: NetworkApiFactory) : SelectComponentInteractor() {
        private val api = networkApiFactory.retrofit.build().create(OrgStructureApi::class.java)

        override suspend fun getParents(id: Int): List<ComponentData> {
            val parents = mutableListOf<ComponentData>()
            var group = api.getGroupRoute(id, id, 1).success?.rootGroup
            while (group?.parentId != null) {
                group = api.getGroupRoute(group.parentId!!, group.parentId!!, 1).success?.rootGroup
                group?.let { parents.add(0, mapParent(it.id ?: 0, it.name.orEmpty())) }
            }
            return parents
        }

        override suspend fun getItems(id: Int, parentId: Int, page: Int, query: String): Pair<List<ComponentData>, Meta> {
            val response: ResponseDto<OrgStructureGroupResponseDto> = api.getGroupRoute(parentId, id, page)
            val groups = response.success!!
            val root = groups.rootGroup!!
            val items = listOfNotNull(
                if (page == 1) mapHeader(root.id!!, root.name.orEmpty(), true, root.id == parentId) else null
            ) + groups.groups.orEmpty().map { mapChild(it.id!!, it.name.orEmpty(), null, true, it.hasChildren == 1) }
            val pagination = groups.meta?.pagination
            return items to Meta(Meta.Pagination(pagination?.totalCount ?: 0, pagination?.pagesCount ?: 1, page))
        }
    }

    class DepartmentScreen @Inject constructor(
        presenter: SelectComponentPresenter,
        view: SelectComponentView,
        interactor: DepartmentsInteractor
    ) : Screen<RouterWrapper, SelectComponentPresenter, SelectComponentView, DepartmentsInteractor, SelectComponentArguments>(presenter, view, interactor)

    /** The router of the module on top: the screens the user is on. */
    private fun router(): RouterWrapper =
        (BaseApp.getApplication().moduleManager.router.currentItem as ElberexModule<*, *>).router!!

    private fun rowsOf(screen: DepartmentScreen): List<ComponentData> =
        (screen.view.root.findViewById<RecyclerView>(R_2.id.list).adapter as ComponentAdapter).items

    /** The view of this id a user sees (the list's frame, not a hidden copy). */
    private fun shownView(view: View, id: Int): View = driver.waitFor {
        fun find(v: View): View? = when {
            !v.isShown -> null
            v.id == id -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(view)
    }

    private fun ComponentData.title() = get(TitleComponent::class.java)?.title
    private fun ComponentData.id() = get(IdComponent::class.java)?.id

    /** The form's field (1, the company's groups) opens the list over the screen the user is on. */
    private fun openDepartments(): DepartmentScreen {
        router().forward(DepartmentScreen::class.java, SelectComponentArguments(1, 1, "Department"))
        return driver.waitFor { router().currentScreen as? DepartmentScreen }
    }

    private fun shownRows(screen: DepartmentScreen, titles: List<String>) =
        driver.waitFor { (rowsOf(screen).map { it.title() } == titles).takeIf { it } }

    @Test
    fun aDepartmentIsPickedFromTheGroupsAndGivenBackToTheForm() {
        driver.startSignedIn()
        val form = router().currentScreen!!
        val given = mutableListOf<SelectResultArguments>()
        form.addLifecycleListener(object : Screen.LifecycleListener {
            override fun setResultArguments(arguments: com.elberex.screens.ResultScreenArguments?) {
                (arguments as? SelectResultArguments)?.let { given += it }
            }
        })
        val list = openDepartments()

        // The company's groups; the opened one comes first, chosen
        shownRows(list, listOf("Company", "Sales", "IT"))
        assertTrue(IsSelectedComponent in rowsOf(list)[0])
        val submit = shownView(list.view.root, R_2.id.submit)
        assertTrue(submit.isEnabled)
        assertTrue(server.calls.contains("POST org-structure/groups"))

        // A group with groups under it opens them, its header marked as below others
        list.presenter.onComponentClick(rowsOf(list).first { it.title() == "Sales" }, SelectComponentPresenter.ARGUMENT_ITEM_CLICK)
        shownRows(list, listOf("Sales", "Sales North", "Sales South"))
        assertEquals("... / ", rowsOf(list)[0].get(CategoryTitleComponent::class.java)?.title)

        list.presenter.onComponentClick(rowsOf(list).first { it.title() == "Sales South" }, SelectComponentPresenter.ARGUMENT_ITEM_CLICK)
        assertEquals(listOf(102), rowsOf(list).filter { IsSelectedComponent in it }.map { it.id() })
        submit.performClick()
        driver.step()

        // The form gets the field's id, the group and its name
        assertTrue(router().currentScreen === form)
        val result = given.single()
        assertEquals(Triple(1, 102, "Sales South"), Triple(result.parentId, result.id, result.title))
    }

    @Test
    fun offlineTheListSaysSoAndASearchAsksNothingBeforeTwoLetters() {
        driver.startSignedIn()
        server.calls.clear()
        disconnectNetwork(app)
        val offline = openDepartments()
        driver.waitFor { (offline.view.root.findViewById<View>(R_2.id.network_error).visibility == View.VISIBLE).takeIf { it } }
        // its page request runs whatever the network: wait for it, so that it counts before the search below
        driver.waitFor { server.calls.contains("POST org-structure/groups").takeIf { it } }

        connectNetwork(app)
        router().back()
        val list = openDepartments()
        shownRows(list, listOf("Company", "Sales", "IT"))
        val search = list.view.root.findViewById<androidx.appcompat.widget.Toolbar>(R_2.id.toolbar).menu.findItem(R_2.id.search)
        list.view.onMenuItemActionExpand(search)
        driver.step()
        // The search starts empty, with its hint, and no choice to submit
        assertTrue(rowsOf(list).isEmpty())
        assertEquals(View.VISIBLE, list.view.root.findViewById<View>(R_2.id.search_start).visibility)
        val asked = server.calls.count { it == "POST org-structure/groups" }
        list.view.onQueryTextChange("S")
        driver.step()
        assertTrue(rowsOf(list).isEmpty())
        assertEquals(asked, server.calls.count { it == "POST org-structure/groups" })

        // Closed, the search gives the opened group back
        list.view.onMenuItemActionCollapse(search)
        shownRows(list, listOf("Company", "Sales", "IT"))
    }

    @Test
    fun theFilterDialogSavesTheTickedChoicesAllCountingAsNoneAndCancelKeepsTheOldOnes() {
        val items = arrayOf(FilterItem("Tests"), FilterItem("Surveys", checked = true), FilterItem("Programs"))
        val saved = mutableListOf<List<Boolean>>()
        val activity = driver.startSignedIn()

        fun open(): AlertDialog {
            FilterDialogBuilder(activity).build(items) { chosen -> saved += chosen.map { it.checked } }
            return ShadowDialog.getLatestDialog() as AlertDialog
        }

        fun tick(dialog: AlertDialog, index: Int) {
            dialog.listView.performItemClick(dialog.listView.getChildAt(index) ?: View(activity), index, index.toLong())
        }

        // Cancelled: the ticks made go back
        var dialog = open()
        tick(dialog, 0)
        assertTrue(items[0].checked)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        driver.step()
        assertEquals(listOf(false, true, false), items.map { it.checked })
        assertTrue(saved.isEmpty())

        // Saved with one more
        dialog = open()
        tick(dialog, 2)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.step()
        assertEquals(listOf(listOf(false, true, true)), saved)

        // Every kind ticked is the same as none
        dialog = open()
        tick(dialog, 0)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.step()
        assertEquals(listOf(false, false, false), saved.last())
        assertFalse(items.any { it.checked })
    }
}
