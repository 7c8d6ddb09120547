package com.elberex.profile

import com.elberex.feature_api.FeatureDependencies
import com.elberex.user_api.data.UserRepository

/** What the dashboard feature takes from the app: the signed-in user's repository. */
interface DashboardDependencies : FeatureDependencies {
    val userRepository: UserRepository
}
