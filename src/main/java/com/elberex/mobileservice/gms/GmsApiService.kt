/*
 * Registers the device's push token with the backend push API through a Retrofit service. The base
 * URL, HTTP client and event bus are resolved from the app's container when the object is
 * constructed, so the container must be ready before any instance is made.
 */
package com.elberex.mobileservice.gms

import android.os.Build
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json
import com.elberex.mobileservice.api.PushApiService
import okhttp3.OkHttpClient

class GmsApiService : RetrofitInteractorService<PushApiService>(
    baseUrl = BaseApp.getApplication().assembly.getNamedInstance(String::class.java, BaseUrl::class.java),
    okHttp = BaseApp.getApplication().assembly.getInstance(OkHttpClient::class.java),
    eventBus = BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)
) {

    override fun getServiceClass(): Class<PushApiService> = PushApiService::class.java

    suspend fun sendToken(projectId: String, token: String) {
        retrofitService.sendToken(
            json {
                to("app_id", projectId)
                to("token", token)
                to("service", "firebase")
                to("os", "android")
                // Releases without a dot get ".0" appended, so "11" is sent as "11.0", while "8.1"
                // passes through unchanged.
                to("version", Build.VERSION.RELEASE.let { if("." in it) it else it + ".0" })
            }
        )
    }

}
