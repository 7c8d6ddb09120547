package com.elberex.events

import com.elberex.feature_api.FeatureApi

/**
 * The events feature as the app sees it; getting it registers the module's dependencies.
 */
interface EventsFeatureApi : FeatureApi
