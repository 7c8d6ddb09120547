package com.elberex.authorization

import com.elberex.auth_api.AuthFeatureApi
import com.elberex.common.EqFeatureModule

/**
 * Makes the sign-in feature once: registers its providers, built on the given dependencies.
 */
object AuthFeatureHolder : EqFeatureModule<AuthFeatureApi, AuthFeatureDependencies>() {

    override fun create(dependencies: AuthFeatureDependencies): AuthFeatureApi {
        withDependencies(AuthDependencyContainer(dependencies))
        return object : AuthFeatureApi {}
    }
}
