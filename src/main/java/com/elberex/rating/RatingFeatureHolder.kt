/*
 * create ignores its dependencies argument, registers RatingFeature's own container, then returns
 * a new RatingFeature.
 */
package com.elberex.rating

import com.elberex.common.EqFeatureModule
import com.elberex.feature_api.FeatureDependencies

object RatingFeatureHolder : EqFeatureModule<RatingFeatureApi, FeatureDependencies>() {
    override fun create(dependencies: FeatureDependencies): RatingFeatureApi {
        withDependencies(RatingFeature.createDependencies())

        return RatingFeature()
    }
}
