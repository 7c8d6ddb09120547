package com.elberex.deeplink_api

import com.elberex.deeplink_api.dialog.ChangeCompanyDialog
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.feature_api.FeatureApi

/**
 * What the deep link feature gives the others.
 */
interface DeeplinkFeatureApi : FeatureApi {

    fun getChangeCompanyDialog(): ChangeCompanyDialog

    fun getCompanyIdUseCase(): GetCompanyIdUseCase
}
