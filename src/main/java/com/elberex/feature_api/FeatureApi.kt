package com.elberex.feature_api

/**
 * What a feature holder gives out: the feature's public side. Features extend it with their own
 * members (or none, as a marker).
 */
interface FeatureApi
