/*
 * create registers the module's container and then returns an object whose two getters look up
 * their instances in the current application's assembly on every call, instead of holding them.
 */
package com.elberex.user

import com.elberex.common.EqFeatureModule
import com.elberex.core.app.BaseApp
import com.elberex.feature_api.FeatureDependencies
import com.elberex.user_api.UserFeatureApi
import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.usecase.GetUserUseCase

/**
 * Makes the user feature once: registers its container and answers from the app assembly.
 */
object UserFeatureHolder : EqFeatureModule<UserFeatureApi, FeatureDependencies>() {

    override fun create(dependencies: FeatureDependencies): UserFeatureApi {
        withDependencies(UserDependencyContainer())
        return object : UserFeatureApi {
            // The lookup runs on each call, so it returns whatever the assembly holds at that
            // moment.
            override fun getUserRepository(): UserRepository =
                BaseApp.getApplication().assembly.getInstance(UserRepository::class.java)

            override fun getUserUseCase(): GetUserUseCase =
                BaseApp.getApplication().assembly.getInstance(GetUserUseCase::class.java)
        }
    }
}
