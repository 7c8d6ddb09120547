package com.elberex.tasks

import com.elberex.common.EqFeatureModule
import com.elberex.feature_api.FeatureDependencies
import com.elberex.tasks_api.TaskFeatureApi

/**
 * Makes the tasks feature once: adds its repositories, storage and view models to the app's
 * assembly.
 */
object TaskFeatureHolder : EqFeatureModule<TaskFeatureApi, FeatureDependencies>() {
    override fun create(dependencies: FeatureDependencies): TaskFeatureApi {
        withDependencies(TasksDependencyContainer())
        return object : TaskFeatureApi {}
    }
}
