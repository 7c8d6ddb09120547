package com.elberex.myteam.employee_details

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.KeyValue
import com.elberex.core.data.user.Chief
import com.elberex.core.services.CodeException
import com.elberex.core.view.results_widget.ProfileRatingWidgetDataItem
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.feather.Provides
import com.elberex.feature_api.FeatureDependencies
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.employee_details.MyTeamMainInteractor
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import com.elberex.testing.connectNetwork
import com.elberex.testing.signInAsAnna
import com.elberex.user.UserFeatureHolder
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * An employee's profile as the manager opens it (E4), through the profile screen's interactor
 * against the backend stand-in, signed in as manager 1 (employees 11, 12, 13).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class EmployeeProfileJobsTest {

    private val app get() = BaseApp.getApplication()
    private val team = ParentId.Manager(1)

    /** What the shell's providers give the my-team module (ActivityDependencies.provideMyTeamStrings). */
    class Bindings(private val context: Context) : DependencyContainer {
        @Provides
        @Singleton
        fun provideMyTeamStrings(): MyTeamStringProvider = MyTeamStringProvider(context)
    }

    @Before
    fun signIn() {
        app.assembly.addDependencyContainer(Bindings(app))
        connectNetwork(app)
        signInAsAnna(app)
        UserFeatureHolder.get(object : FeatureDependencies {})
    }

    @Test
    fun anEmployeesProfileShowsTheHeaderResultsContactsAndGroups() = runBlocking {
        val interactor = MyTeamMainInteractor()
        val tabs = interactor.getWidgets(11, team)

        // The header: name, and the rating paired with the employee's chief (the manager)
        assertEquals("Anna Berg", "${tabs.profile.name} ${tabs.profile.lastName}")
        val (rating, chief) = tabs.profile.item as Pair<*, *>
        assertEquals(2 to 340, (rating as ProfileRatingWidgetDataItem).place to rating.points)
        assertEquals("Max Manager", (chief as Chief).name)

        // The rating widget went to the header; the results widget counts the two task answers not
        // finished yet (one waiting for a check, one sent back for rework)
        assertEquals(listOf("results"), tabs.progressWidgets.map { it.type })
        val results = (tabs.progressWidgets[0].data as WidgetList<*>).filterIsInstance<ResultData>()
        assertEquals(listOf(Triple("Tasks", 0, 2)), results.map { Triple(it.moduleName, it.amount.success, it.amount.notStarted) })

        // The data tab: contacts and groups; a group row opens its path
        assertEquals(listOf("Contacts", "Groups"), tabs.dataWidgets.map { it.name })
        val group = (tabs.dataWidgets[1].data as WidgetList<*>).filterIsInstance<KeyValue>().single()
        assertEquals(7 to 101, group.type to group.parentId)
        assertEquals("Sales/" to "Sales North", interactor.getGroupPath(101))
    }

    @Test
    fun anEmployeeOutsideTheTeamIsRefused() = runBlocking {
        try {
            MyTeamMainInteractor().getWidgets(99, team)
            fail("an employee outside the team must not load")
        } catch (e: CodeException) {
            assertEquals(13004, e.code)
        }
    }
}
