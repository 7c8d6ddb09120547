/*
 * Builds one Retrofit client for WebInterface and exposes getContent, which forwards a URL to it.
 * The client runs over OkHttp with the app's SSL socket factory and trust manager, a WebCookieJar
 * and a logging interceptor. Everything is built in init, so SslConfiguration must be obtainable
 * from the application assembly before this singleton is first injected.
 */
package com.elberex.authorization.services

import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.services.ssl.SslConfiguration
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit

@Singleton
class WebRetrofitService @Inject constructor(
    @BaseUrl baseUrl: String
) {
    private val service: WebInterface

    init {
        val loggingInterceptor = HttpLoggingInterceptor()
        // With level NONE the interceptor passes requests through without logging anything.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        //configure ssl
        val sslConfiguration: SslConfiguration =
            BaseApp.application.assembly.getInstance(SslConfiguration::class.java)
        //generate client and retrofit service
        val client = OkHttpClient.Builder()
            .sslSocketFactory(
                sslConfiguration.sslContext.socketFactory,
                sslConfiguration.trustManager
            )
            .cookieJar(WebCookieJar())
            .addInterceptor(loggingInterceptor)
            .build()

        // Retrofit throws IllegalArgumentException here if baseUrl has a path that does not end in
        // '/'.
        service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .build()
            .create(WebInterface::class.java)
    }

    private fun createGson() =
        GsonBuilder().setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

    /**
     * Suspends until WebInterface returns the content at the given URL.
     */
    suspend fun getContent(url: String) = service.getContent(url)
}
