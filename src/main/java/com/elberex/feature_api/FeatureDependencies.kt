package com.elberex.feature_api

/**
 * What the app hands a feature holder when the feature is created: the outside services the
 * feature needs. Features without any take an empty one.
 */
interface FeatureDependencies
