package com.elberex.attestation

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.attestation.screens.interviews.details.InterviewDetailsAndroidScreen
import com.elberex.attestation.screens.interviews.process.InterviewProcessScreen
import com.elberex.attestation.screens.tests.details.TestDetailsAndroidScreen
import com.elberex.attestation.screens.tests.process.AttestationAndroidScreen
import com.elberex.attestation.screens.tests.process_alert.TestProcessAlertAndroidScreen
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.conference.VideoConferenceImplementationProvider
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.core.viewers.ViewersTestBindings
import com.elberex.core.viewers.showCurrent
import com.elberex.core.viewers.viewersActivity
import com.elberex.feather.Provides
import com.elberex.router.Router
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import com.elberex.testing.connectNetwork
import com.elberex.testing.signInAsAnna
import com.elberex.testing.waitFor
import com.elberex.testing.waitUntil
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import videoservice.VideoService

/**
 * O6: while a video conference runs (the meeting the events module joined), the evaluations'
 * details screens, opened through the evaluations router, keep a test or a survey from starting and
 * say why; once the meeting is left, the same tap starts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class VideoConferenceJobsTest {

    private val app get() = BaseApp.getApplication()

    /** What the shell's ApplicationDependenciesProvider gives the details screens. */
    class ConferenceBindings : DependencyContainer {
        @Provides
        fun provideVideoConference(): VideoConferenceProvider = VideoConferenceImplementationProvider()

        @Provides
        @TestStrictMode
        fun provideStrictMode(configurationManager: ConfigurationManager): Boolean =
            configurationManager.configuration.canInterruptTest()
    }

    @Before
    fun signIn() = runBlocking {
        connectNetwork(app)
        app.assembly.addDependencyContainer(ViewersTestBindings(app))
        app.assembly.addDependencyContainer(AttestationJobsTest.Bindings())
        app.assembly.addDependencyContainer(ConferenceBindings())
        signInAsAnna(app)
        app.provide<ConfigurationManager>().apply { updateConfiguration(1); updateModules() }
        sync()
    }

    @After
    fun leaveMeeting() = VideoService.reset()

    private fun sync() = runBlocking {
        var ended = false
        val service = app.provide<AttestationSynchronizationService>()
        service.syncBlocking(object : UpdateListener {
            override fun onEndUpdate() {
                ended = true
            }

            override fun onError(error: Exception) = throw error
        })
        withTimeout(20_000) {
            while (!ended || service.inProgress()) {
                shadowOf(Looper.getMainLooper()).idle()
                delay(10)
            }
        }
    }

    /** A meeting joined as the events module joins one. */
    private fun joinMeeting() {
        VideoService.initialize("app-key", "app-secret")
        VideoService.joinMeeting("845 221 907", "1234", "Anna Petrova")
    }

    private fun shownTexts(activity: Activity): List<String> {
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(activity.window.decorView)
    }

    private fun warning() = app.getString(R_2.string.common_unable_to_open_zoom_meeting_in_progress_toast)

    @Test
    fun aRunningVideoConferenceKeepsATestFromStartingUntilItIsLeft() {
        val activity = viewersActivity()
        val router = AttestationAndroidRouter(Router())
        router.startTestDetailsScreen(101)
        val details = showCurrent<TestDetailsAndroidScreen>(router, activity)
        val start = waitFor { details.view.root.findViewById<View>(R_2.id.button_start)?.takeIf { it.isShown } }

        joinMeeting()
        start.performClick()
        waitUntil { warning() in shownTexts(activity) }
        assertSame(details, router.currentScreen)

        VideoService.leaveCurrentMeeting()
        start.performClick()
        // The company's strict mode puts its warning before the questions
        val strict = app.provide<ConfigurationManager>().configuration.canInterruptTest()
        val next = router.currentScreen
        assertTrue("$next", if (strict) next is TestProcessAlertAndroidScreen else next is AttestationAndroidScreen)
    }

    @Test
    fun aRunningVideoConferenceKeepsASurveyFromStartingToo() {
        val activity = viewersActivity()
        val router = AttestationAndroidRouter(Router())
        router.startInterviewDetailsScreen(201)
        val details = showCurrent<InterviewDetailsAndroidScreen>(router, activity)
        waitUntil { details.view.root.findViewById<TextView>(R_2.id.title).text.isNotEmpty() }
        val start = details.view.root.findViewById<View>(R_2.id.button_start)

        joinMeeting()
        start.performClick()
        waitUntil { warning() in shownTexts(activity) }
        assertSame(details, router.currentScreen)
        assertFalse(VideoService.currentMeeting == null)

        VideoService.leaveCurrentMeeting()
        start.performClick()
        assertTrue("${router.currentScreen}", router.currentScreen is InterviewProcessScreen)
    }
}
