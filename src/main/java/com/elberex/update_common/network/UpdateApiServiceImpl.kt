/*
 * Fetches the latest build record for a company from the network API. If the response has an error
 * field, it throws a CodeException with that error's code and message; otherwise it returns the
 * success payload.
 */
package com.elberex.update_common.network

import com.elberex.core.services.CodeException
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.toInt
import com.elberex.core.utils.json
import com.elberex.update_api.data.UpdateApkDto
import com.elberex.update_api.network.UpdateApiService

internal class UpdateApiServiceImpl(factory: NetworkApiFactory, private val isMarket: Boolean) :
    UpdateApiService {

    /**
     * Built once for each service instance from the factory's Retrofit builder.
     */
    private val api = factory.retrofit.build().create(UpdateNetworkApi::class.java)

    override suspend fun getLastBuild(companyId: Int, isUnitedBuild: Boolean): UpdateApkDto {
        val json = json {
            to("os", "android")
            to("company_id", companyId)
            to("is_market", isMarket.toInt())
            to("is_united_build", isUnitedBuild.toInt())

        }
        val bean = api.getLastBuild(json)
        val error = bean.error
        // The error check comes first, so a response that has both an error and a success payload
        // still throws.
        if (error != null) {
            throw CodeException(error.code, error.message)
        }
        return bean.success
    }
}
