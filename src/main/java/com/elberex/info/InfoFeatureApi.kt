package com.elberex.info

import com.elberex.feature_api.FeatureApi

/**
 * The info feature, given out by InfoFeatureHolder; getting it registers the feature's providers.
 */
interface InfoFeatureApi : FeatureApi
