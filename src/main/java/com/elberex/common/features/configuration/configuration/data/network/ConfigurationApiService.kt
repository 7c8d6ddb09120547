/*
 * Builds a Retrofit client for ConfigurationNetworkApi from the injected factory and exposes three
 * suspend calls, for company settings, the module list and branding. Each call returns the
 * server's ResponseDto wrapper as received.
 */
package com.elberex.common.features.configuration.configuration.data.network

import com.elberex.common.features.configuration.configuration.data.network.branding.BrandingDto
import com.elberex.common.features.configuration.configuration.data.network.modules.ModuleDto
import com.elberex.common.features.configuration.configuration.data.network.settings.ConfigurationDto
import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.utils.json
import retrofit2.create

class ConfigurationApiService(factory: NetworkApiFactory) {

    /**
     * The client is built once, when the service is constructed, and every call below reuses it.
     */
    private val api = factory.retrofit.build().create<ConfigurationNetworkApi>()

    suspend fun getSettings(companyId: Int): ResponseDto<ConfigurationDto> =
        api.getSettings(json { "company_id" to companyId })

    suspend fun getModules(): ResponseDto<List<ModuleDto>> = api.getModules()

    /**
     * A null domain is sent as an empty string, so the request always carries a value.
     */
    suspend fun getBranding(domain: String?): ResponseDto<BrandingDto> = api.getBranding(domain.orEmpty())
}
