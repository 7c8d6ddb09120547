/*
 * Binds the ExternalTokenApi Retrofit interface to the injected base url, OkHttp client and event
 * bus through RetrofitInteractorService. It exposes the interface's token request as a suspend
 * function.
 */
package com.elberex.core.providers

import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import javax.inject.Inject
import okhttp3.OkHttpClient

class ExternalTokenApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okClient: OkHttpClient,
    eventBus: AppEventBus
) : RetrofitInteractorService<ExternalTokenApi>(baseUrl, okClient, eventBus) {

    override fun getServiceClass(): Class<ExternalTokenApi> = ExternalTokenApi::class.java

    suspend fun getExternalToken() = getRetrofitService().getExternalToken()

}
