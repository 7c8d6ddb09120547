package com.elberex.myteam

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ArcSectorComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.FilterState
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.providers.filter.components.DaysIntervalComponentFilter
import com.elberex.core.services.CodeException
import com.elberex.feature_api.FeatureDependencies
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.TaskAnswerReviewModel
import com.elberex.myteam.screens.employees_filter.EmployeesFilterInteractor
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.form.FormFilterRepository
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterRepository
import com.elberex.myteam.screens.reports.ReportsInteractor
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.usecase.GetCheckRequiredListUseCase
import com.elberex.myteam.usecase.GetMaterialListUseCase
import com.elberex.myteam.usecase.GetTaskDetailsUseCase
import com.elberex.myteam.usecase.RemoveCommentUseCase
import com.elberex.myteam.usecase.SetTaskReviewUseCase
import com.elberex.testing.StandInApp
import com.elberex.testing.connectNetwork
import com.elberex.testing.signInAsAnna
import com.elberex.user.UserFeatureHolder
import com.elberex.user_api.data.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import com.elberex.testing.TestKeyStoreProvider
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The my-team jobs that run through the area's use cases against the backend stand-in, signed in
 * as manager 1 (employees 11, 12, 13): the materials of the team (E6), the list of task answers
 * waiting for a check and an answer's details (E7), the review of an answer (E7), the employee
 * filter (E3) and the users activity report (E8).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class MyTeamJobsTest {

    companion object {
        init {
            // The user storage (the saved password) needs the device's key store.
            TestKeyStoreProvider.install()
        }
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server
    private val team = ParentId.Manager(1)

    private val api get() = app.assembly.getInstance(MyTeamApiService::class.java)

    @Before
    fun signIn() {
        app.assembly.addDependencyContainer(MyTeamTestBindings(app))
        connectNetwork(app)
        signInAsAnna(app)
        // What the shell does at start: the user feature registers the current user's repository
        UserFeatureHolder.get(object : FeatureDependencies {})
    }

    @Test
    fun theTeamsTaskMaterialsAreListedByModule() = runBlocking {
        val result = GetMaterialListUseCase(api).execute(
            GetMaterialListUseCase.Arguments(1, 7, listOf("task"), team, "")
        )
        assertEquals(listOf("Store visit report", "Customer call plan"), result.items.map { it.name })
    }

    @Test
    fun answersWaitingForACheckAreListedAndOpened() = runBlocking {
        val list = GetCheckRequiredListUseCase(api, app.assembly.getInstance(com.elberex.core.services.time.ElberexTimeHandler::class.java))
            .execute(GetCheckRequiredListUseCase.Arguments("task", team, 1, ""))
        assertEquals(listOf(9001, 9003), list.items.map { it.requestId })

        val details = GetTaskDetailsUseCase(app.assembly.getInstance(UserRepository::class.java), api).execute(
            GetTaskDetailsUseCase.Argument("task", 501, 9001, 11, team)
        )
        assertEquals("Anna Berg", details.user?.name)
        assertEquals("checking", details.status?.status)
        val fields = details.items.filterIsInstance<ItemModel.ItemModelWithComment>()
        assertTrue(fields[0] is ItemModel.ItemModelWithComment.File)
        assertEquals("Shelves full, two price tags missing.", (fields[1] as ItemModel.ItemModelWithComment.Input).value)
        assertEquals(listOf(false, true), (fields[2] as ItemModel.ItemModelWithComment.MultipleChoice).answerVariants.map { it.isSelected })
        // The manager's own comment can be removed, and fields can be commented while the answer waits
        assertTrue(fields[1].reviewerComments.single().canRemove)
        assertTrue(fields.all { it.isAllowCommenting })
    }

    @Test
    fun aReviewedAnswerLeavesTheCheckListAndCannotBeReviewedTwice() = runBlocking {
        val review = SetTaskReviewUseCase(api)
        val args = SetTaskReviewUseCase.Argument(
            team, "task", 9001, "rejected", "Add the missing prices",
            listOf(TaskAnswerReviewModel(2, "text", "Which shelves?"))
        )
        assertEquals(true, review.execute(args).success)
        val sent = server.myTeam.reviews.single()
        assertEquals(9001, sent.first)
        assertEquals("refinement", sent.second["status"].asString)
        assertEquals("Which shelves?", sent.second.getAsJsonArray("fields")[0].asJsonObject
            .getAsJsonArray("reviewer_comments")[0].asJsonObject["comment"].asString)
        assertEquals("refinement", server.myTeam.attemptStatus[9001])

        // Checked already: the server's error comes back, the state stays
        assertEquals(13010, review.execute(args).error?.code)
        val details = GetTaskDetailsUseCase(app.assembly.getInstance(UserRepository::class.java), api).execute(
            GetTaskDetailsUseCase.Argument("task", 501, 9001, 11, team)
        )
        assertFalse(details.items.filterIsInstance<ItemModel.ItemModelWithComment>().any { it.isAllowCommenting })
    }

    @Test
    fun aCommentIsRemovedAndAnUnknownAnswerIsAnError() = runBlocking {
        RemoveCommentUseCase(api).execute(RemoveCommentUseCase.Arguments(9001, 77, team))
        assertEquals(listOf("9001/77"), server.myTeam.deletedComments)
        val details = GetTaskDetailsUseCase(app.assembly.getInstance(UserRepository::class.java), api).execute(
            GetTaskDetailsUseCase.Argument("task", 501, 9001, 11, team)
        )
        assertTrue(details.items.filterIsInstance<ItemModel.ItemModelWithComment>().all { it.reviewerComments.isEmpty() })

        try {
            GetTaskDetailsUseCase(app.assembly.getInstance(UserRepository::class.java), api).execute(
                GetTaskDetailsUseCase.Argument("task", 501, 9999, 11, team)
            )
            fail("an unknown answer must fail")
        } catch (e: CodeException) {
            assertEquals(13004, e.code)
        }
    }

    @Test
    fun employeesAreFilteredByFormAnswersAndGroups() = runBlocking {
        app.assembly.getInstance(FormFilterRepository::class.java).clear()
        app.assembly.getInstance(GroupFilterRepository::class.java).clear()
        val filter = EmployeesFilterInteractor()
        // The root level: the group types and the form questions, each under its title
        val root = filter.getFilters(1, team, null, null, null)
        assertEquals(listOf(listOf("Sales"), listOf("City")), root.map { section -> section.children().map(::title) })

        // A form answer: the question shows as used, the count follows
        val answers = filter.getFilters(1, team, 201, "type_form", null).single().children()
        assertEquals(listOf("Berlin", "Hamburg"), answers.map(::title))
        filter.toggleItem(answers[0])
        assertEquals(FilterState.CHECKED, filter.getStateFormItem("Berlin"))
        assertEquals(FilterState.CHECKED, filter.getStateRootForm(201))
        assertEquals(2, filter.getUserCount(team))

        // A group of the hierarchy narrows it further (employees in Sales North and below)
        val salesGroups = filter.getFilters(1, team, 100, "type_group", null).single().children()
        assertEquals(listOf("Sales North", "Sales South"), salesGroups.map(::title))
        filter.toggleItem(salesGroups[0])
        assertEquals(FilterState.CHECKED, filter.getStateRootGroup(100))
        assertEquals(1, filter.getUserCount(team))

        // Clearing the question leaves the group; a reset of everything leaves the whole team
        filter.uncheckFiltersFromRootForm(201, "type_form")
        assertEquals(FilterState.UNCHECKED, filter.getStateRootForm(201))
        assertEquals(2, filter.getUserCount(team))
        filter.resetFilters()
        assertFalse(filter.hasFilters())
        assertEquals(3, filter.getUserCount(team))
    }

    @Test
    fun theUsersActivityReportFollowsTheSavedPeriod() = runBlocking {
        val reports = app.assembly.getInstance(ReportsInteractor::class.java)
        val name = "team_report_user_activity"
        // Without a saved period: active within 30 days (Anna 1 day ago, Boris 10), Clara never
        var report = reports.getUserActivity(team, name)
        assertTrue(report.keys.first().data[ArcSectorComponent::class.java] is ArcSectorComponent)
        assertEquals(listOf(listOf("Anna Berg", "Boris Clark"), listOf("Clara Dunn")), report.values.drop(1).map { rows -> rows.map(::rowTitle) })

        // The last 7 days, saved as the manager's report filter
        reports.saveFilter(name, listOf(DaysIntervalComponentFilter.DayIntervalOption("", 2)))
        assertEquals(7, server.myTeam.userFilters["1/$name"]!!.getAsJsonObject("value")["count_days"].asInt)
        report = reports.getUserActivity(team, name)
        assertEquals(listOf(listOf("Anna Berg"), listOf("Boris Clark", "Clara Dunn")), report.values.drop(1).map { rows -> rows.map(::rowTitle) })
    }

    private fun ComponentData.children() = (data[ListComponent::class.java] as ListComponent).items

    private fun title(item: ComponentData) = (item.data[TitleComponent::class.java] as TitleComponent).title

    private fun rowTitle(item: ComponentData) = (item.data[TitleDescriptionComponent::class.java] as TitleDescriptionComponent).title
}
