package com.elberex.update_api.network

import com.elberex.update_api.data.UpdateApkDto

/**
 * Asks the server for the newest build for this company and kind of build.
 */
interface UpdateApiService {
    suspend fun getLastBuild(companyId: Int, isUnitedBuild: Boolean): UpdateApkDto
}
