package com.elberex.user_api

import com.elberex.feature_api.FeatureApi
import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.usecase.GetUserUseCase

/**
 * What the user feature gives the other features.
 */
interface UserFeatureApi : FeatureApi {

    fun getUserRepository(): UserRepository

    fun getUserUseCase(): GetUserUseCase
}
