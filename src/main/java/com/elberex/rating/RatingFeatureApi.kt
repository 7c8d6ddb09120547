/*
 * Marker interface for the rating feature, adding nothing to FeatureApi.
 */
package com.elberex.rating

import com.elberex.feature_api.FeatureApi

interface RatingFeatureApi : FeatureApi
