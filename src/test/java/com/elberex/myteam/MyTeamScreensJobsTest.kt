package com.elberex.myteam

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ArcSectorComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.GroupComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ResultType
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.results_widget.ResponseMonthFocus
import com.elberex.core.viewers.ViewersTestBindings
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.feather.Provides
import com.elberex.feature_api.FeatureDependencies
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.modules.ModuleArguments
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.answers.AnswersAndroidScreen
import com.elberex.myteam.screens.employee_details.progress.month_focus_details.MonthFocusDetailsScreen
import com.elberex.myteam.screens.employee_details.progress.month_focus_details.MonthFocusDetailsScreenArguments
import com.elberex.myteam.screens.employee_materials.EmployeeMaterialsScreen
import com.elberex.myteam.screens.home.MyTeamTabScreen
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.myteam_api.MyTeamFeatureApi
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.services.ModuleAvailabilityProviderImpl
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.testing.connectNetwork
import com.elberex.testing.signInAsAnna
import com.elberex.testing.waitFor
import com.elberex.testing.waitUntil
import com.elberex.user.UserFeatureHolder
import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.usecase.GetUserUseCase
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The my-team jobs that run through the module's router and the screens it opens, shown in an
 * activity, against the backend stand-in, signed in as manager 1 (Anna, a BOSS user; employees 11,
 * 12, 13, where Boris (12) leads a team of his own): choosing the team to manage (E1), the
 * employees tab with its report widgets, task counter and sub-managers (E2), an employee's
 * materials and his answers (E5), and the month-focus details screen (E9).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class MyTeamScreensJobsTest {

    companion object {
        init {
            // The user storage (the saved password) needs the device's key store.
            TestKeyStoreProvider.install()
        }

        /** The my-team module's id in the company's configuration (added by [signIn]). */
        const val MODULE_ID = 8
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server
    private val strings get() = app.provide<MyTeamStringProvider>()
    private val team = ParentId.Manager(1)

    /** What the shell gives the module: its feature, the module titles and which modules are on. */
    class ShellBindings : DependencyContainer {
        @Provides
        fun myTeamFeature(): MyTeamFeatureApi = MyTeamFeatureHolder.get(object : MyTeamFeatureDependencies {
            override fun getUserUseCase(): GetUserUseCase = BaseApp.getApplication().provide()
        })

        @Provides
        fun moduleDescriptions(): ModuleDescriptionProvider = object : ModuleDescriptionProvider {
            override fun getModuleDescription(moduleId: Int) = null
            override fun getModuleDescription(type: String) = null
        }

        @Provides
        fun moduleAvailability(impl: ModuleAvailabilityProviderImpl): ModuleAvailabilityProvider = impl
    }

    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(com.elberex.R.style.Theme_Elberex)
            super.onCreate(savedInstanceState)
        }
    }

    private lateinit var activity: HostActivity

    @Before
    fun signIn() = runBlocking {
        app.assembly.addDependencyContainer(ViewersTestBindings(app))
        app.assembly.addDependencyContainer(MyTeamTestBindings(app))
        app.assembly.addDependencyContainer(ShellBindings())
        connectNetwork(app)
        signInAsAnna(app)
        // The company has the my-team module (with its reports, by default)
        server.core.companies.getValue(1).getAsJsonArray("modules").add(JsonObject().apply {
            addProperty("id", MODULE_ID); addProperty("type", "team"); addProperty("title", "My team")
            addProperty("available", true); addProperty("order", 7); add("default_settings", JsonObject())
        })
        app.provide<ConfigurationManager>().apply {
            updateConfiguration(1)
            updateModules()
        }
        // What the shell does at start: the user feature registers the current user's repository
        UserFeatureHolder.get(object : FeatureDependencies {})
        app.provide<UserRepository>().fetch(false)
        app.provide<MyTeamFeatureApi>()
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    /** The module's router, started as the module manager starts it (no link). */
    private fun startModule(): MyTeamAndroidRouter {
        val router = MyTeamAndroidRouter()
        object : ScreenModule<MyTeamAndroidRouter, ModuleArguments>(router) {
            override fun getId(): Int = MODULE_ID
        }
        router.handleArguments(null)
        return router
    }

    /** The router's current screen, shown in the activity as the framework's operators show it. */
    private fun show(router: com.elberex.core.screens.BaseRouter): Screen<*, *, *, *, *> {
        val screen = router.currentScreen as Screen<*, *, *, *, *>
        val container = FrameLayout(activity)
        activity.setContentView(container)
        screen.view.initAndroidView(container, View(activity), activity)
        screen.view.addToContainer(container)
        screen.created()
        screen.showed()
        layOut()
        return screen
    }

    /** A layout pass of the activity's views (the lists make their rows). */
    private fun layOut() {
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 4000)
        ShadowLooper.idleMainLooper()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of [list] that shows [text], after a layout pass; null while there is none. */
    private fun row(list: RecyclerView, text: String): View? {
        layOut()
        return (0 until list.childCount).map(list::getChildAt).firstOrNull { text in texts(it) }
    }

    private val Screen<*, *, *, *, *>.root: View get() = view.root

    // ---- E1: choosing the team

    @Test
    fun withoutAChosenTeamTheModuleAsksForOneAndOpensOnTheGroupChosenInTheHierarchy() {
        val router = startModule()
        // The tabs screen finds no team chosen yet and asks for one
        val home = show(router)
        assertTrue(home is MyTeamTabScreen)
        waitUntil { router.currentScreen?.javaClass?.simpleName == "TeamSelectScreen" }
        val select = show(router)
        val list = select.root.findViewById<RecyclerView>(R.id.list)

        // The roots: the company's hierarchy and, for a BOSS user, his own employees
        waitFor { row(list, "Sales") }
        val shown = texts(list)
        assertTrue(shown.toString(), "Company" in shown && app.getString(R.string.myteam_direct_manager_text) in shown)

        // Sales has groups below it: its rows open; Sales North has one more level
        row(list, "Sales")!!.performClick()
        waitFor { row(list, "Sales North") }.performClick()
        waitFor { row(list, "... / Sales North") }
        assertTrue(texts(list).toString(), "North Store 1" in texts(list))
        assertTrue(server.calls.containsAll(listOf("GET myteam/select-child-groups/100", "GET myteam/select-child-groups/101")))

        // Submitting keeps the choice and opens the module on it
        select.root.findViewById<View>(R.id.submit).performClick()
        assertEquals("group_101", app.provide<KeyValueStore>().getString("team_selected_id"))
        val opened = router.currentScreen as MyTeamTabScreen
        assertEquals(ParentId.Group(101), (opened.arguments as MyTeamTabScreen.Arguments).parentId)
    }

    @Test
    fun aStoredTeamOpensAtOnceAndAGroupThatNoLongerExistsIsAnError() {
        // The module opens on the stored group without asking
        app.provide<KeyValueStore>().setString("team_selected_id", "group_999")
        val router = startModule()
        val home = show(router) as MyTeamTabScreen
        val employees = waitFor { home.adapter.items.firstOrNull()?.screen }
        layOut()
        assertEquals("MyTeamTabScreen", router.currentScreen!!.javaClass.simpleName)
        assertEquals(ParentId.Group(999), (employees.arguments as com.elberex.myteam.screens.employees.EmployeesSelectedArgument).parentId)

        // The stand-in knows no group 999: the tab stops loading and shows no employees and no team card
        val list = employees.root.findViewById<RecyclerView>(R.id.list)
        val empty = employees.root.findViewById<EmptyFrameView>(R.id.empty_view)
        waitUntil { empty.state == EmptyFrameView.State.List }
        assertTrue(server.calls.contains("GET myteam/select-child-groups/999"))
        assertFalse(server.calls.contains("GET myteam/employees"))
        assertEquals(0, list.adapter!!.itemCount)
    }

    // ---- E2: the employees tab

    /** The rows the employees tab shows, once it has loaded (the team card aside). */
    private fun employeesTab(parentId: ParentId): Pair<Screen<*, *, *, *, *>, List<ComponentData>> {
        val router = startModule()
        router.startHomeScreen(parentId)
        val home = show(router) as ElberexPagerScreen
        val employees = waitFor { home.adapter.items.firstOrNull()?.screen?.takeIf { it.isConstructed } ?: null.also { layOut() } }
        waitUntil { rowsOf(employees).isNotEmpty() }
        return employees to rowsOf(employees)
    }

    /** The rows the employees tab's list has now (the team card aside). */
    @Suppress("UNCHECKED_CAST")
    private fun rowsOf(tab: Screen<*, *, *, *, *>): List<ComponentData> =
        ((tab.root.findViewById<RecyclerView>(R.id.list).adapter as ConcatAdapter).adapters[1] as ListAdapter<*, ComponentData, *>).items

    private fun ComponentData.group(id: Int) = takeIf { (data[IdComponent::class.java] as? IdComponent)?.id == id }
        ?.data?.get(GroupComponent::class.java) as? GroupComponent

    private fun titles(group: GroupComponent) = group.items.map { (it.data[TitleDescriptionComponent::class.java] as TitleDescriptionComponent).title }

    @Test
    fun theEmployeesTabShowsTheReportsTheAnswersToCheckTheSubManagersAndTheTeam() {
        val (_, rows) = employeesTab(team)

        // The report widgets, each with the team's percent from the stand-in
        val reports = rows.firstNotNullOf { it.group(9) }
        assertEquals(
            listOf(strings.reportUsersActivityTitle, strings.reportMaterialsPassingTitle, strings.reportTestsAveragePassingTitle),
            titles(reports)
        )
        // Active within 30 days: Anna and Boris of three; two of four materials done; tests 67 % and 33 %
        assertEquals(listOf(66, 50, 50), reports.items.map { (it.data[ProgressComponent::class.java] as ProgressComponent).count.toInt() })

        // The answers waiting for the manager's check
        val tasks = rows.first { (it.data[IdComponent::class.java] as? IdComponent)?.id == 13 }
        assertEquals(2, (tasks.data[IsNewCountComponent::class.java] as IsNewCountComponent).count)

        // Boris leads a team of his own; everyone is in the team's list with his progress
        val managers = rows.firstNotNullOf { it.group(11) }
        assertEquals(listOf("Boris Clark"), titles(managers))
        assertEquals(strings.getManagerUserCount(1), (managers.items[0].data[TitleDescriptionComponent::class.java] as TitleDescriptionComponent).description)
        val employees = rows.firstNotNullOf { it.group(10) }
        assertEquals(listOf("Anna Berg", "Boris Clark", "Clara Dunn"), titles(employees))
        // Anna: two of her five materials passed (a test and a survey done, two task answers and a test open)
        assertEquals(strings.getUserMaterialProgressDescription(2, 5),
            (employees.items[0].data[TitleDescriptionComponent::class.java] as TitleDescriptionComponent).description)
        assertEquals(5, (employees.items[0].data[ArcSectorComponent::class.java] as ArcSectorComponent).total)
    }

    @Test
    fun theSearchKeepsTheMatchingNamesAndAFilterListsTheServersMatches() {
        val (tab, _) = employeesTab(team)
        val presenter = tab.presenter as com.elberex.myteam.screens.employees.EmployeesPresenter

        // The search looks in the names (in lower case, as typed) and leaves the reports out
        presenter.onSearchInput("ar")
        waitUntil { rowsOf(tab).none { it.group(9) != null } }
        assertEquals(listOf("Boris Clark"), titles(rowsOf(tab).firstNotNullOf { it.group(11) }))
        assertEquals(listOf("Boris Clark", "Clara Dunn"), titles(rowsOf(tab).firstNotNullOf { it.group(10) }))
        presenter.onSearchInput("")
        waitUntil { rowsOf(tab).any { it.group(9) != null } }

        // Berlin is chosen on the filter screen; back on the tab, the list is the server's match
        val filter = com.elberex.myteam.screens.employees_filter.EmployeesFilterInteractor()
        runBlocking {
            filter.getFilters(1, team, null, null, null)
            val berlin = (filter.getFilters(1, team, 201, "type_form", null).single().data[ListComponent::class.java] as ListComponent).items[0]
            filter.toggleItem(berlin)
        }
        tab.hided()
        tab.showed()
        waitUntil { server.calls.contains("POST myteam/employees/filter") && rowsOf(tab).none { it.group(9) != null } }
        assertEquals(listOf("Anna Berg", "Clara Dunn"), titles(rowsOf(tab).firstNotNullOf { it.group(10) }))
    }

    @Test
    fun aSubManagersTeamOpensFromTheListHeadedByHisCard() {
        val router = startModule()
        router.startHomeScreen(team)
        val home = show(router) as ElberexPagerScreen
        val tab = waitFor { home.adapter.items.firstOrNull()?.screen?.takeIf { it.isConstructed } ?: null.also { layOut() } }
        val rows = waitFor { rowsOf(tab).takeIf { it.isNotEmpty() } }
        val boris = rows.firstNotNullOf { it.group(11) }.items.single()
        assertEquals(1, (boris.data[TypeIdComponent::class.java] as TypeIdComponent).typeId)

        // Tapping the sub-manager opens his team on top
        (tab.presenter as com.elberex.core.data.components.OnComponentClickListener).onComponentClick(boris, null)
        val subTeam = router.currentScreen as MyTeamTabScreen
        assertEquals(ParentId.Manager(12), (subTeam.arguments as MyTeamTabScreen.Arguments).parentId)
        val (_, subRows) = run {
            val shown = show(router) as ElberexPagerScreen
            val subTab = waitFor { shown.adapter.items.firstOrNull()?.screen?.takeIf { it.isConstructed } ?: null.also { layOut() } }
            subTab to waitFor { rowsOf(subTab).takeIf { it.isNotEmpty() } }
        }
        // Boris's card (from the list just seen) heads his team's own employees
        assertEquals("Boris Clark", (subRows[0].data[TitleDescriptionComponent::class.java] as TitleDescriptionComponent).title)
        assertTrue(subRows[0].data[ImageComponent::class.java] is ImageComponent)
        assertEquals(listOf("Dora Ernst"), titles(subRows.firstNotNullOf { it.group(10) }))
        assertTrue(server.calls.toString(), server.calls.contains("GET myteam/employees"))
    }

    // ---- E5: an employee's materials and answers

    @Suppress("UNCHECKED_CAST")
    private fun groups(screen: Screen<*, *, *, *, *>) =
        ((screen.view as AndroidListView<*, *>).adapter as ExpandableListAdapter<*, ComponentData, ComponentData>).groups

    private fun name(item: ComponentData) = (item.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
        ?: (item.data[TitleComponent::class.java] as TitleComponent).title

    @Test
    fun theTestsOfAnEmployeesResultOpenWithHisAnswersGroupedByCorrectness() {
        val router = startModule()
        // The employee's profile opens the materials of the "Tests" result (module 3)
        router.startEmployeeMaterialsScreen(11, ResultType.Test, 3, team)
        val materials = show(router)
        assertTrue(materials is EmployeeMaterialsScreen)
        val shown = waitFor { groups(materials).takeIf { it.isNotEmpty() } }
        // Only the module's tests (the survey of the same module stays out), by state: open, failed, passed
        assertEquals(listOf(listOf("Safety rules"), emptyList(), listOf("Product basics")),
            shown.values.map { items -> items.map(::name) })

        // A passed test opens the employee's answers
        val passed = shown.values.last().single()
        (materials.presenter as com.elberex.core.data.components.OnComponentClickListener).onComponentClick(passed, null)
        val answers = show(router)
        assertTrue(answers is AnswersAndroidScreen)
        @Suppress("UNCHECKED_CAST")
        val rows = waitFor { ((answers.view as AndroidListView<*, *>).adapter as ListAdapter<*, ComponentData, *>).items.takeIf { it.isNotEmpty() } }
        assertTrue(server.calls.contains("GET myteam/tests/601/employees/11/answers"))
        // Grouped: no answer, wrong, correct, each group followed by its questions
        val byStatus = rows.filter { it.data[ListComponent::class.java] != null }
            .associate { group ->
                (group.data[StatusComponent::class.java] as StatusComponent).statusMaterials.first() to
                    (group.data[ListComponent::class.java] as ListComponent).items.map { (it.data[TitleComponent::class.java] as TitleComponent).title }
            }
        assertEquals(emptyList<String>(), byStatus[StatusMaterial.NONE])
        assertEquals(listOf("How often are price tags checked?"), byStatus[StatusMaterial.FAILURE])
        assertEquals(listOf("Where do new products go on the shelf?", "Which goods need a cold chain?"), byStatus[StatusMaterial.SUCCESS])
    }

    @Test
    fun aTestNotFinishedYetDoesNotOpenAndAnEmployeeOutsideTheTeamLoadsNothing() {
        val router = startModule()
        router.startEmployeeMaterialsScreen(11, ResultType.Test, 3, team)
        val materials = show(router)
        val open = waitFor { groups(materials).values.firstOrNull()?.firstOrNull() }
        (materials.presenter as com.elberex.core.data.components.OnComponentClickListener).onComponentClick(open, null)
        assertTrue(router.currentScreen is EmployeeMaterialsScreen)
        val notFinished = app.getString(R.string.myteam_test_no_finish_alert_text)
        waitUntil { notFinished in texts(activity.window.decorView) }

        // Dora is Boris's, not in Anna's own team: the stand-in refuses, the screen says the data didn't load
        router.startEmployeeMaterialsScreen(14, ResultType.None, null, team)
        val refused = show(router)
        val failed = app.getString(R.string.myteam_data_dwnld_error_alert_text)
        waitUntil { failed in texts(activity.window.decorView) }
        assertTrue(server.calls.contains("GET myteam/employees/14/materials"))
        assertTrue(groups(refused).isEmpty())
    }

    // ---- E9: month-focus details

    @Test
    fun theMonthFocusOfTheDashboardOpensItsDetailsScreenWithTheMaterialsAsRows() {
        // The dashboard's month-focus header opens the details screen of the my-team module
        val router = ProfileAndroidRouter(Router())
        router.navigate(ProfileAndroidRouter.toMonthFocusDetailsScreen())
        val screen = show(router) as MonthFocusDetailsScreen
        assertTrue(screen.arguments is MonthFocusDetailsScreenArguments)

        // The screen's rows from the month focus' materials, as its interactor makes them
        val focus = Gson().fromJson(
            """{"items": [
                {"entity_id": 1, "entity_type": "test", "name": "Product basics", "percent": 40, "is_required": true, "status": "progress"},
                {"entity_id": 2, "entity_type": "info", "name": "Price list", "viewed": 0},
                {"entity_id": 3, "entity_type": "discover", "name": "Store tour", "liked": 1, "likes": 4, "viewed": 1, "views": 9, "status": "completed"}
            ]}""",
            ResponseMonthFocus::class.java
        )
        val rows = screen.interactor.getItems(focus)
        screen.view.setUpListData(rows)
        layOut()
        assertEquals(listOf("Product basics", "Price list", "Store tour"), rows.map { (it.data[TitleComponent::class.java] as TitleComponent).title })
        assertEquals(40f, (rows[0].data[ProgressComponent::class.java] as ProgressComponent).count)
        assertEquals(listOf(StatusMaterial.IN_PROGRESS), (rows[0].data[StatusComponent::class.java] as StatusComponent).statusMaterials)
        assertNull(rows[1].data[StatusComponent::class.java])
        assertEquals(listOf(StatusMaterial.SUCCESS), (rows[2].data[StatusComponent::class.java] as StatusComponent).statusMaterials)
        assertFalse(rows[1].data[ProgressComponent::class.java] is ProgressComponent)
        assertEquals(3, screen.view.adapter.itemCount)
    }
}
