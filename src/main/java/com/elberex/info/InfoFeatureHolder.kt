package com.elberex.info

import com.elberex.common.EqFeatureModule
import com.elberex.feature_api.FeatureDependencies

object InfoFeatureHolder : EqFeatureModule<InfoFeatureApi, FeatureDependencies>() {
    override fun create(dependencies: FeatureDependencies): InfoFeatureApi {
        // The info providers join the app's assembly before the feature is handed out.
        withDependencies(InfoFeature.createDependencies())
        return InfoFeature()
    }
}
