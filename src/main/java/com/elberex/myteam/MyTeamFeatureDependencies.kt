package com.elberex.myteam

import com.elberex.feature_api.FeatureDependencies
import com.elberex.user_api.usecase.GetUserUseCase

/**
 * What the host app gives the my-team feature.
 */
interface MyTeamFeatureDependencies : FeatureDependencies {
    fun getUserUseCase(): GetUserUseCase
}
