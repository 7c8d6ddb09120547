package com.elberex.message_chat

import com.elberex.feature_api.FeatureApi

/**
 * The messages feature, given out by MessagesFeatureHolder; getting it registers the feature's
 * providers (api services, stores) in the app's assembly.
 */
interface MessagesFeatureApi : FeatureApi
