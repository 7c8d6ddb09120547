package com.elberex.myteam_api

import com.elberex.feature_api.FeatureApi

/**
 * The my-team feature as the app sees it; getting it registers the module's dependencies.
 */
interface MyTeamFeatureApi : FeatureApi
