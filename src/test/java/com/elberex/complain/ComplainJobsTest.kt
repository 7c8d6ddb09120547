package com.elberex.complain

import android.app.Activity
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.elberex.complain_api.ComplainFeatureApi
import com.elberex.complain_api.usecase.GetComplainListUseCase
import com.elberex.core.app.BaseApp
import com.elberex.core.services.CodeException
import com.elberex.core.services.auth.AuthStorage
import com.elberex.feature_api.FeatureDependencies
import com.elberex.testing.StandInApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Reporting a comment or review (X1) against the backend stand-in: the report sheet lists the
 * reasons, the report is sent, and the reported content is then in the list of content to hide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ComplainJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    private fun feature(): ComplainFeatureApi {
        app.provide<AuthStorage>().apply {
            accessToken = "access-anna"
            refreshToken = "refresh-anna"
        }
        return ComplainFeatureHolder.get(object : FeatureDependencies {})
    }

    @Test
    fun reportSheetSendsTheChosenReasonAndTheContentIsHidden() {
        var sent = false
        val dialog = feature().complainDialog("learning_programs", 7, "review", 44) { sent = true }
        val controller = Robolectric.buildActivity(Activity::class.java)
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        val shown = dialog.create(activity).apply { show() }
        ShadowLooper.idleMainLooper()

        val list = shown.findViewById<RecyclerView>(com.elberex.core.R.id.list)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(6, list.adapter!!.itemCount)
        val harassment = list.findViewHolderForAdapterPosition(3)!!.itemView
            .findViewById<RadioButton>(com.elberex.core.R.id.title)
        assertEquals("Harassment", harassment.text.toString())
        harassment.performClick()
        shown.findViewById<android.view.View>(com.elberex.core.R.id.dialog_confirm).performClick()

        repeat(100) {
            if (!sent) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
        }
        assertTrue(sent)
        val report = server.services.complaints.last()
        assertEquals("Harassment", report["reason_value"].asString)
        assertEquals(44, report["comment_id"].asInt)

        val hidden = runBlocking {
            feature().complainListUseCase.execute(GetComplainListUseCase.Arguments("learning_programs", 7))
        }
        assertEquals(listOf(31, 44), hidden.map { it.messageId })
    }

    @Test
    fun reportWithoutAReasonIsRefused() = runBlocking {
        val repository = feature().getComplainRepository()
        val rejected = runCatching { repository.addComplain("learning_programs", 7, "review", 45, "", "") }
        assertEquals(422, (rejected.exceptionOrNull() as CodeException).code)
        assertEquals(1, server.services.complaints.size)
    }
}
