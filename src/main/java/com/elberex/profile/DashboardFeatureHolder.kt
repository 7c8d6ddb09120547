package com.elberex.profile

import com.elberex.common.EqFeatureModule

/**
 * Makes the dashboard feature once per application: adds its dependency container, built on the
 * dependencies the host app gives, to the app's assembly.
 */
object DashboardFeatureHolder : EqFeatureModule<DashboardFeatureApi, DashboardDependencies>() {
    override fun create(dependencies: DashboardDependencies): DashboardFeatureApi {
        withDependencies(DashboardDependencyContainer(dependencies))
        withDependencies(ProfileDependencyContainer())
        return object : DashboardFeatureApi {}
    }
}
