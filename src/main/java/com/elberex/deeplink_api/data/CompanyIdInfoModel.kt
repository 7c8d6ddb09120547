package com.elberex.deeplink_api.data

/**
 * The company the app starts with, and whether the build is the united one (several companies).
 */
data class CompanyIdInfoModel(val companyId: Int, val isUnited: Boolean)
