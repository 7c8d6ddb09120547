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
import com.elberex.testing.WholeAppTest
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
 * The update's rules in the app against the backend stand-in: a failed lookup of the newest build
 * leaves no link and reports the error.
 */
class UpdateJobsTest : WholeAppTest() {

    private val base get() = BaseApp.getApplication()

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
    fun failedLookupLeavesNoLinkAndReportsTheError() {
        feature()
        val builds = server.services.builds.toList()
        server.services.builds.clear()
        val viewModel = base.provide<UpdateViewModel>()
        viewModel.request()

        val link = awaitLink(viewModel)
        server.services.builds.addAll(builds)
        assertNull(link)
        assertTrue(viewModel.error.value is CodeException)
        assertEquals(false, base.provide<AuthStorage>().isFirstStartAfterUpdate)
    }
}
