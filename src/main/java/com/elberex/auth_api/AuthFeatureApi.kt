package com.elberex.auth_api

import com.elberex.feature_api.FeatureApi

/**
 * The sign-in feature. Getting it registers the feature's providers (its view models, use cases,
 * [com.elberex.auth_api.usecase.LogoutUseCase] and
 * [com.elberex.auth_api.usecase.HasUpdateUseCase]) in the app's assembly.
 */
interface AuthFeatureApi : FeatureApi
