package com.ixvator.support

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.elberex.R
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.navigation.controllers.IntercomAlertingController
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.contact_support.SupportScreen
import com.elberex.core.screens.empty_support.EmptySupportAndroidView
import com.elberex.core.screens.empty_support.EmptySupportPresenter
import com.elberex.core.services.analytics.PerformanceManager
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.dependencies.MobileServicesDependencyContainer
import com.elberex.feather.Provides
import com.elberex.feature_api.FeatureDependencies
import com.elberex.notification.NotificationFeatureHolder
import com.elberex.results.screens.certificate_list.CertificateListScreen
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.services.ServiceMessageHandlerImpl
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import com.ixvator.carrot_chat.DashlySupportChat
import com.ixvator.intercom_chat.IntercomSupportChat
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat.MultipleSupportChat
import com.ixvator.support.multichat_api.data.MultipleSupportSettings
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.push.IntercomPushClient
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Chat pushes handed to the chat before the app's own handling (Q4) and the chat's in-app
 * notifications held back on content screens (Q5), in the app with the company's settings from
 * the backend stand-in. The contacts themselves (Q2, Q3) run through the app (SupportAppJobsTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class SupportContactsJobsTest {

    companion object {
        init {
            TestKeyStoreProvider.install()
        }
    }

    /**
     * What the shell's providers give: the support chat of the three vendors, the tablet flag and
     * the performance tracking (without outside trackers).
     */
    class ShellBindings(private val context: Context) : DependencyContainer {
        @Provides
        @Singleton
        fun provideSupportChat(): SupportChat = MultipleSupportChat(
            DashlySupportChat(context, StandInApp.server.url + "/carrot/"),
            DashlySupportChat(context, StandInApp.server.url + "/dashly/"),
            IntercomSupportChat(context.applicationContext as Application)
        )

        @Provides
        @Singleton
        @IsTablet
        fun provideIsTablet(): Boolean = false

        @Provides
        @Singleton
        fun providePerformance(): PerformanceManager = PerformanceManager(emptyList())
    }

    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_Elberex)
            super.onCreate(savedInstanceState)
        }
    }

    /** A module's router, as the module of any screen that shows the support contacts. */
    class ModuleRouter : BaseRouter(Router())

    private val app get() = BaseApp.getApplication()
    private val chat get() = app.provide<SupportChat>()
    private val router = ModuleRouter()
    private lateinit var activity: HostActivity

    @Before
    fun setUp() = runBlocking {
        app.assembly.addDependencyContainer(ShellBindings(app))
        app.provide<ConfigurationManager>().updateConfiguration(1)
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    @Test
    fun chatPushesGoToTheChatFirstAndTheAppHandlesTheRestForASignedInUser() {
        NotificationFeatureHolder.get(object : FeatureDependencies {})
        app.assembly.addDependencyContainer(MobileServicesDependencyContainer().get())
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        app.provide<NotificationRepository>().addChannel("default_channel", "Elberex")
        runBlocking { chat.initialize(MultipleSupportSettings.Intercom("intercom-key", "intercom-app")) }
        val handler = ServiceMessageHandlerImpl(app.provide<NotificationRepository>(), chat)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        handler.onTokenUpdate("push-token-1")
        assertEquals("push-token-1", IntercomPushClient.token)

        val award = mapOf("type" to "new_award_for_your_employee", "type_id" to "21", "title" to "Award", "body" to "Ann got a badge")
        handler.onMessageReceived(1_000, award)
        assertEquals(0, notifications.allNotifications.size)

        app.provide<AuthStorage>().accessToken = "access-anna"
        val intercomPush = mapOf("receiver" to "intercom_sdk", "body" to "Support answered")
        handler.onMessageReceived(1_000, intercomPush)
        assertEquals(intercomPush, IntercomPushClient.handled.last())
        assertEquals(0, notifications.allNotifications.size)
        handler.onMessageReceived(1_000, award)
        assertEquals("Ann got a badge", shadowOf(notifications.getNotification(21)).contentText)
    }

    @Test
    fun chatNotificationsAreHeldBackWhileAContentScreenIsOnTop() {
        runBlocking { chat.initialize(MultipleSupportSettings.Intercom("intercom-key", "intercom-app")) }
        router.addRouterNavigationOperator(IntercomAlertingController())
        val intercom = Intercom.client()

        router.setRoot(SupportScreen::class.java, null)
        assertEquals(Intercom.Visibility.VISIBLE, intercom.inAppMessageVisibility)
        router.forward(CertificateListScreen::class.java, null)
        assertEquals(Intercom.Visibility.GONE, intercom.inAppMessageVisibility)
        router.back()
        assertEquals(Intercom.Visibility.VISIBLE, intercom.inAppMessageVisibility)
    }
}
