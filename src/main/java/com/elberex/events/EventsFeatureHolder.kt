package com.elberex.events

import com.elberex.common.EqFeatureModule
import com.elberex.feature_api.FeatureDependencies

/**
 * Makes the events feature once: adds its repositories, managers and view models to the app's
 * assembly.
 */
object EventsFeatureHolder : EqFeatureModule<EventsFeatureApi, FeatureDependencies>() {
    override fun create(dependencies: FeatureDependencies): EventsFeatureApi {
        withDependencies(EventsDependencyContainer())
        return object : EventsFeatureApi {}
    }
}
