package com.elberex.message_chat

import com.elberex.common.EqFeatureModule
import com.elberex.feature_api.FeatureDependencies

object MessagesFeatureHolder : EqFeatureModule<MessagesFeatureApi, FeatureDependencies>() {
    override fun create(dependencies: FeatureDependencies): MessagesFeatureApi {
        // The messages providers join the app's assembly before the feature is handed out.
        withDependencies(MessagesFeature.createDependencies())
        return MessagesFeature()
    }
}
