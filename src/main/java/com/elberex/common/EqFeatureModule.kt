package com.elberex.common

import com.elberex.core.app.BaseApp
import com.elberex.feature_api.FeatureApi
import com.elberex.feature_api.FeatureDependencies
import com.elberex.screens.assembly.DependencyContainer

/**
 * Holder of one feature: [get] creates the feature once per application, from the dependencies of
 * the first call, and gives the same instance afterwards.
 */
abstract class EqFeatureModule<A : FeatureApi, D : FeatureDependencies> {

    private var feature: A? = null
    private var application: BaseApp? = null

    protected abstract fun create(dependencies: D): A

    @Synchronized
    fun get(dependencies: D): A {
        val app = BaseApp.getApplication()
        // A new application (a new assembly) gets the feature's providers and the feature anew.
        if (application !== app) {
            feature = null
            application = app
        }
        return feature ?: create(dependencies).also { feature = it }
    }

    /** Adds the feature's providers to the app's assembly. */
    protected fun withDependencies(container: DependencyContainer) {
        BaseApp.getApplication().assembly.addDependencyContainer(container)
    }
}
