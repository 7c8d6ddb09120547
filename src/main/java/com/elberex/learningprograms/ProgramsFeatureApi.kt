package com.elberex.learningprograms

import com.elberex.feature_api.FeatureApi

/**
 * The learning programs feature, given out by ProgramsFeatureHolder; getting it registers the
 * feature's repositories, use cases and view models in the app's assembly.
 */
interface ProgramsFeatureApi : FeatureApi
