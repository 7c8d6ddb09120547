package com.elberex.profile

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.viewers.ViewersTestBindings
import com.elberex.feather.Provides
import com.elberex.learningprograms.ProgramsFeatureApi
import com.elberex.modules.ModuleArguments
import com.elberex.profile.models.BannersUiModel
import com.elberex.profile.models.PayAttentionModel
import com.elberex.profile.screens.dashboard.DashboardScreen
import com.elberex.profile.screens.dashboard.DashboardViewModel
import com.elberex.router.Router
import com.elberex.screens.ScreenModule
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import com.elberex.testing.TestKeyStoreProvider
import com.elberex.testing.waitUntil
import com.elberex.feature_api.FeatureDependencies
import com.elberex.user.UserFeatureHolder
import com.elberex.user_api.data.UserRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The home dashboard (C1) opened through the profile router against the backend stand-in: the
 * router's start puts the dashboard at the root, and the screen's view model shows the server's
 * widgets as the dashboard draws them. (Kept apart from ProfileJobsTest until profile's router and
 * screens are in the build: add this folder to the test folders then.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class DashboardJobsTest {

    companion object {
        init {
            // The user storage needs the device's key store.
            TestKeyStoreProvider.install()
        }
    }

    private val app get() = BaseApp.getApplication()

    @Before
    fun signIn() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        app.provide<AuthStorage>().apply {
            accessToken = "access-anna"
            refreshToken = "refresh-anna"
        }
        app.assembly.addDependencyContainer(ProfileDependencyContainer())
    }

    /** What the shell gives the dashboard feature: the user repository and the feature apis the router asks for. */
    class DashboardShellBindings : DependencyContainer {
        @Provides
        fun programsFeature(): ProgramsFeatureApi = object : ProgramsFeatureApi {}

        @Provides
        fun dashboardFeature(): DashboardFeatureApi = object : DashboardFeatureApi {}
    }

    @Test
    fun theDashboardOpensThroughTheRouterWithTheServersWidgets() {
        app.assembly.addDependencyContainer(ViewersTestBindings(app))
        app.assembly.addDependencyContainer(DashboardShellBindings())
        // What the shell does at start: the user feature registers the current user's repository
        UserFeatureHolder.get(object : FeatureDependencies {})
        val users = app.provide<UserRepository>()
        app.assembly.addDependencyContainer(DashboardDependencyContainer(object : DashboardDependencies {
            override val userRepository: UserRepository = users
        }))
        runBlocking { users.fetch(false) }

        // The module's start without a link: the dashboard is the root, marked as home
        val router = ProfileAndroidRouter(Router())
        router.module = object : ScreenModule<ProfileAndroidRouter, ModuleArguments>(router) {
            override fun getId(): Int = 3
        }
        router.handleArguments(null)
        val screen = router.currentScreen as DashboardScreen
        assertEquals(3, (screen.arguments as DashboardScreen.Arguments).moduleId)

        // The screen's view model (made as the screen makes it) loads the server's widgets
        val viewModel = ViewModelProvider(ViewModelStore(), FeatherDiViewModelFactory())[DashboardViewModel::class.java]
        var widgets: List<Widget>? = null
        val collecting = kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            viewModel.widgetsFlow.collect { widgets = it }
        }
        viewModel.requestUpdate()
        waitUntil { widgets != null }
        collecting.cancel()

        // The rating is kept as the user's and not shown as a widget; a banner widget without slides is left out
        assertEquals(listOf("pay_attention", "banners"), widgets!!.map { it.type })
        val payAttention = widgets!![0].data as PayAttentionModel
        assertEquals(listOf(2), payAttention.items.map { it.count })
        assertTrue(payAttention.items.single() is PayAttentionModel.Item.LearningItemDeadline)
        val banners = widgets!![1].data as BannersUiModel
        assertEquals(5, banners.speed)
        assertEquals(listOf(11, 12), banners.slides.map { it.id })
        // A phone shows the mobile picture; the slides turn (arrows) as there are two and a speed
        assertEquals("https://files.example.com/banners/11.png", banners.slides[0].image.origin?.url)
        assertTrue(banners.slides.all { it.showArrows })
        val user = app.provide<UserStorage>().getUserTable()
        assertEquals(Triple(7, 3, 120), Triple(user.ratingId, user.ratingPlace, user.ratingPoints))
    }
}
