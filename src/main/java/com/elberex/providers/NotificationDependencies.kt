package com.elberex.providers

import com.elberex.feature_api.FeatureDependencies

/**
 * What the app hands the notification feature when it is created. The feature takes its context
 * from the application itself, so nothing else is passed.
 */
class NotificationDependencies : FeatureDependencies
