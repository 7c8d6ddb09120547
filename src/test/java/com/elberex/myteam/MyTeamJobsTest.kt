package com.elberex.myteam

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elberex.core.app.BaseApp
import com.elberex.core.services.CodeException
import com.elberex.core.services.auth.AuthStorage
import com.elberex.feature_api.FeatureDependencies
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.TaskAnswerReviewModel
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.usecase.GetCheckRequiredListUseCase
import com.elberex.myteam.usecase.GetMaterialListUseCase
import com.elberex.myteam.usecase.GetTaskDetailsUseCase
import com.elberex.myteam.usecase.RemoveCommentUseCase
import com.elberex.myteam.usecase.SetTaskReviewUseCase
import com.elberex.testing.StandInApp
import com.elberex.user.UserFeatureHolder
import com.elberex.user_api.data.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The my-team jobs that run through the area's use cases against the backend stand-in, signed in
 * as manager 1 (employees 11, 12, 13): the materials of the team (E6), the list of task answers
 * waiting for a check and an answer's details (E7), and the review of an answer (E7).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class MyTeamJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server
    private val team = ParentId.Manager(1)

    private val api get() = app.assembly.getInstance(MyTeamApiService::class.java)

    @Before
    fun signIn() {
        app.assembly.addDependencyContainer(MyTeamTestBindings(app))
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        app.assembly.getInstance(AuthStorage::class.java).apply {
            accessToken = "access-anna"
            refreshToken = "refresh-anna"
        }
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
}
