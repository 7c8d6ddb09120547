/*
 * Wraps the configuration Retrofit interface in three suspend calls that fetch company settings,
 * module lists and branding. getServiceClass names the interface type that the inherited
 * getRetrofitService hands back. Every call is suspending, so it must run inside a coroutine.
 */
package com.elberex.core.services.configuration.api

import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.configuration.data.BrandingResponse
import com.elberex.core.services.configuration.data.ConfigurationResponse
import com.elberex.core.services.configuration.data.ModulesResponse
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Singleton
class ConfigurationApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    eventBus: AppEventBus,
    okHttpClient: OkHttpClient
) : RetrofitInteractorService<ElberexConfigurationApi>(baseUrl, okHttpClient, eventBus) {
    override fun getServiceClass(): Class<ElberexConfigurationApi> = ElberexConfigurationApi::class.java

    suspend fun updateConfig(companyId: Int): ConfigurationResponse {
        // The request body is a JSON object with the single key company_id, so companyId 42 is
        // sent as {"company_id": 42}.
        val body = json {
            to("company_id", companyId)
        }
        return getRetrofitService().getSettings(body)
    }

    suspend fun getModules(): ModulesResponse = getRetrofitService().getModules()

    /**
     * A null domain is sent as an empty string instead of skipping the request.
     */
    suspend fun getBranding(domain: String?): BrandingResponse = getRetrofitService().getBranding(domain ?: "")
}
