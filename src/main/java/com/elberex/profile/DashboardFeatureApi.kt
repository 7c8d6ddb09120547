package com.elberex.profile

import com.elberex.feature_api.FeatureApi

/**
 * The dashboard and profile feature as the app sees it; getting it registers the module's
 * dependencies.
 */
interface DashboardFeatureApi : FeatureApi
