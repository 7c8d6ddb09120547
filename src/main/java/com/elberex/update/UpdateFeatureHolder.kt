/*
 * Caches one UpdateFeatureApi per BaseApp instance under a lock. The first call for an application
 * registers both containers with that application's assembly and then builds the feature.
 */
package com.elberex.update

import com.elberex.core.app.BaseApp
import com.elberex.feature_api.FeatureDependencies
import com.elberex.update_api.UpdateFeatureApi

/**
 * Makes the update feature once per application and adds its providers to the app's assembly.
 */
object UpdateFeatureHolder {

    private var feature: UpdateFeatureApi? = null
    private var application: BaseApp? = null

    @Synchronized
    fun get(dependencies: FeatureDependencies): UpdateFeatureApi {
        val app = BaseApp.getApplication()
        // This is an identity check: a new application object drops the cache, so its assembly is
        // filled again.
        if (application !== app) {
            feature = null
            application = app
        }
        return feature ?: run {
            app.assembly.addDependencyContainer(UpdateFeature.createDependencies())
            app.assembly.addDependencyContainer(UpdateDependencies())
            UpdateFeature()
        }.also { feature = it }
    }
}
