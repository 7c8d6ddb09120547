/*
 * Creates the feature API object after registering the feature's provider container through
 * withDependencies.
 */
package com.ixvator.orgstructure

import com.ixvator.orgstructure_api.OrgStructureFeatureApi
import com.elberex.common.EqFeatureModule
import com.elberex.feature_api.FeatureDependencies

object OrgStructureFeatureHolder:
    EqFeatureModule<OrgStructureFeatureApi, FeatureDependencies>() {
    override fun create(dependencies: FeatureDependencies): OrgStructureFeatureApi {
        // The container is registered before the API object is returned.
        withDependencies(
            OrgStructureFeature.createDependencies()
        )
        return OrgStructureFeature()
    }
}
