/*
 * Sends an entered access code to the server through the Retrofit interface that the base service
 * builds from the injected base URL, HTTP client and event bus.
 */
package com.elberex.core.module.accesscode.api

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.google.gson.JsonObject
import io.reactivex.Single
import javax.inject.Inject
import okhttp3.OkHttpClient

class AccessCodeApiService @Inject constructor(@BaseUrl baseUrl: String, okHttpClient: OkHttpClient, appEventBus: AppEventBus) : RetrofitInteractorService<AccessCodeApi>(baseUrl, okHttpClient, appEventBus) {
    override fun getServiceClass(): Class<AccessCodeApi> = AccessCodeApi::class.java

    /**
     * The code goes out as a JSON body with a single "code" property, and the reply arrives as a
     * Single of the server bean.
     */
    fun sendCode(code: String): Single<BaseElberexBean<Int, AccessLogError>> {
        return retrofitService.sendCode(JsonObject().apply {
            addProperty("code", code)
        })
    }
}
