package com.elberex.tasks_api

import com.elberex.feature_api.FeatureApi

/**
 * The tasks feature as the app sees it; getting it registers the module's dependencies.
 */
interface TaskFeatureApi : FeatureApi
