/*
 * Retrofit-backed API service that reports the user's last activity time. The base URL, HTTP
 * client and event bus are handed to the parent, and getServiceClass supplies the ElberexApi
 * interface type.
 */
package com.elberex.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.ElberexApiService
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.services.time.TimeHandler
import com.google.gson.JsonObject

import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import okhttp3.OkHttpClient

class ElberexService
@Inject constructor(
    @BaseUrl baseUrl: String,
    okClient: OkHttpClient,
    eventBus: AppEventBus,
    private val timeHandler: TimeHandler
) :
    RetrofitInteractorService<ElberexApi>(baseUrl, okClient, eventBus), ElberexApiService {

    override fun sendLastActive() {
        retrofitService
            .sendActivity(JsonObject().apply {
                // The timestamp comes from the injected TimeHandler at the moment of the call.
                addProperty("last_active", timeHandler.getTime())
            })
            .subscribeOn(Schedulers.io())
            .subscribe { _: BaseElberexBean<*, *>?, _: Throwable? -> }

    }

    override fun getServiceClass(): Class<ElberexApi> {
        return ElberexApi::class.java
    }
}
