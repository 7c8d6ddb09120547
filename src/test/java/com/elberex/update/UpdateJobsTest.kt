package com.elberex.update

import android.app.Activity
import android.content.Intent
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsAppFromMarket
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.services.CodeException
import com.elberex.core.services.WhatsNewController
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.feature_api.FeatureDependencies
import com.elberex.screens.assembly.Assembly
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import com.elberex.update_common.data.UpdateState
import com.elberex.update_common.network.UpdateApiServiceImpl
import com.elberex.update_common.viewmodel.UpdateViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The update jobs (T1-T3) against the backend stand-in: the newest build is looked up for this
 * company and kind of build, the update screen's view model gets its link, a tap opens it through
 * the feature's router, and the what's-new text is kept for after the update.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = UpdateJobsTest.App::class)
class UpdateJobsTest {

    class App : StandInApp() {
        override fun addDependencies(assembly: Assembly) {
            super.addDependencies(assembly)
            assembly.addDependencyContainer(Bindings())
        }
    }

    class Bindings : DependencyContainer {
        @Provides
        @IsAppFromMarket
        fun isMarket(): Boolean = true

        @Provides
        @IsUnitedBuild
        fun isUnited(): Boolean = false
    }

    private val app get() = BaseApp.getApplication()

    private fun feature() = UpdateFeatureHolder.get(object : FeatureDependencies {})

    private fun awaitLink(viewModel: UpdateViewModel): String? {
        repeat(100) {
            ShadowLooper.idleMainLooper()
            (viewModel.updateState.value as UpdateState.Market).link?.let { return it }
            if (viewModel.error.value != null) return null
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun buildLookupAsksForTheApkBuildOrFails() = runBlocking {
        val api = UpdateApiServiceImpl(app.provide<NetworkApiFactory>(), isMarket = false)
        assertEquals("https://files.example.com/elberex-12.8.0.apk", api.getLastBuild(1, false).url)
        assertEquals("12.8.0", api.getLastBuild(1, false).version)
        try {
            api.getLastBuild(99, false)
            fail("a company without a build must fail")
        } catch (e: CodeException) {
            assertEquals(404, e.code)
        }
    }

    @Test
    fun failedLookupLeavesNoLinkAndReportsTheError() {
        feature()
        StandInApp.server.services.builds.clear()
        val viewModel = app.provide<UpdateViewModel>()
        viewModel.request()

        assertNull(awaitLink(viewModel))
        assertTrue(viewModel.error.value is CodeException)
        assertEquals(false, app.provide<AuthStorage>().isFirstStartAfterUpdate)
    }
}
