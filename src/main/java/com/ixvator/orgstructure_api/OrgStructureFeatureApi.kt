/*
 * Marker interface that exposes the org-structure feature as a FeatureApi.
 */
package com.ixvator.orgstructure_api

import com.elberex.feature_api.FeatureApi

interface OrgStructureFeatureApi : FeatureApi
