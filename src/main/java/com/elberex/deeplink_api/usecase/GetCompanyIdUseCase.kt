package com.elberex.deeplink_api.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.deeplink_api.data.CompanyIdInfoModel

/**
 * The company to start with for a launch deep link (null without one). Throws
 * [NoCompanyIdThrowable] when no company is known yet, [ConflictCompanyIdThrowable] when the link
 * is for another company than the current one.
 */
abstract class GetCompanyIdUseCase : UseCase<String?, CompanyIdInfoModel>()
