/*
 * Keeps one complaint feature per application instance. get compares the current BaseApp by
 * identity with the last one it saw. When they differ it drops the cached feature, and then it
 * builds a new one from the app's NetworkApiFactory.
 */
package com.elberex.complain

import com.elberex.complain_api.ComplainFeatureApi
import com.elberex.core.app.BaseApp
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feature_api.FeatureDependencies

/**
 * Makes the complaint feature once per application.
 */
object ComplainFeatureHolder {

    private var feature: ComplainFeatureApi? = null
    private var application: BaseApp? = null

    /**
     * Synchronized, so concurrent callers share one instance and do not build two.
     */
    @Synchronized
    fun get(dependencies: FeatureDependencies): ComplainFeatureApi {
        val app = BaseApp.getApplication()
        if (application !== app) {
            feature = null
            application = app
        }
        return feature ?: ComplainFeature(app.assembly.getInstance(NetworkApiFactory::class.java))
            .also { feature = it }
    }
}
