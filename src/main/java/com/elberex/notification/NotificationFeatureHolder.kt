/*
 * Keeps one notification feature per application: when BaseApp returns a different application
 * object, the old feature is dropped, and a new one is built and registered in that application's
 * assembly.
 */
package com.elberex.notification

import com.elberex.complain_api.NotificationFeatureApi
import com.elberex.core.app.BaseApp
import com.elberex.feature_api.FeatureDependencies

/**
 * Makes the notification feature once per application and adds its repository to the app's
 * assembly.
 */
object NotificationFeatureHolder {

    private var feature: NotificationFeatureApi? = null
    private var application: BaseApp? = null

    @Synchronized
    fun get(dependencies: FeatureDependencies): NotificationFeatureApi {
        val app = BaseApp.getApplication()
        if (application !== app) {
            feature = null
            application = app
        }
        return feature ?: NotificationFeature(app).also {
            // The container is added only when a feature is built, so each application gets it
            // once.
            app.assembly.addDependencyContainer(it.createDependencies())
            feature = it
        }
    }
}
