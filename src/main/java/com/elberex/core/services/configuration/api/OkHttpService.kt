package com.elberex.core.services.configuration.api

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.core.utils.UserAgentProvider
import com.elberex.keyvaluestore.KeyValueStore
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Builds the app's HTTP clients: every request carries the access token, the user agent and the
 * interface language; a 401 goes to the token-refreshing authenticator; timeouts follow the
 * server's "api_timeout" setting (seconds). The upload client has longer write and read times.
 */
class OkHttpService {

    private val context by lazy { OkHttpServiceContextLookup() as Context }
    private val authStorage by lazy { OkHttpServiceAuthStorageLookup() as AuthStorage }
    private val authenticator by lazy { OkHttpServiceAuthenticatorLookup() as Authenticator }
    private val sslConfiguration by lazy { OkHttpServiceSslConfigurationLookup() as SslConfiguration }
    private val userAgentProvider by lazy { OkHttpServiceUserAgentProviderLookup() as UserAgentProvider }

    private val timeout: Long
        get() = BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java)
            .getInt(API_TIMEOUT, DEFAULT_TIMEOUT).toLong()

    private val headers = Interceptor { chain ->
        val builder = chain.request().newBuilder()
            .header("User-Agent", userAgentProvider.get())
            .header("Accept-Language", (context.resources.configuration.locale ?: Locale.getDefault()).toLanguageTag())
        authStorage.accessToken?.takeIf { it.isNotEmpty() }?.let {
            builder.header("Authorization", "Bearer $it")
        }
        chain.proceed(builder.build())
    }

    private fun builder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .addInterceptor(headers)
        .authenticator(authenticator)
        .sslSocketFactory(sslConfiguration.sslContext.socketFactory, sslConfiguration.trustManager)
        .connectTimeout(timeout, TimeUnit.SECONDS)
        .readTimeout(timeout, TimeUnit.SECONDS)

    /** The client of all API calls. */
    val client: OkHttpClient by lazy { builder().build() }

    /** The client of file uploads. */
    val uploadClient: OkHttpClient by lazy {
        builder().writeTimeout(UPLOAD_TIMEOUT, TimeUnit.SECONDS).readTimeout(UPLOAD_TIMEOUT, TimeUnit.SECONDS).build()
    }

    private companion object {
        const val API_TIMEOUT = "api_timeout"
        const val DEFAULT_TIMEOUT = 60
        const val UPLOAD_TIMEOUT = 300L
    }
}
