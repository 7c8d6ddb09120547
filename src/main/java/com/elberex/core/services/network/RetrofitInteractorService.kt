package com.elberex.core.services.network

import com.elberex.core.events.AppEventBus
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Base of the app's Retrofit wrappers: builds the Retrofit interface named by [getServiceClass]
 * on the shared base url and client, with the app's Gson (lower case with underscores, plus what
 * a subclass adds in [createGson]) and RxJava2 call adapters. The interface is created lazily on
 * first use, so a subclass may read its own constructor fields in [createGson]. Responses are
 * checked by the subclasses themselves (ErrorChecker on the same event bus).
 */
abstract class RetrofitInteractorService<T>(
    private val baseUrl: String?,
    private val okHttp: OkHttpClient?,
    private val eventBus: AppEventBus
) {

    abstract fun getServiceClass(): Class<T>

    /**
     * The builder the service's Gson is made from; subclasses register their own adapters on
     * top of `super.createGson()`.
     */
    open fun createGson(): GsonBuilder = GsonBuilder()
        .setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)

    val gson: Gson by lazy { createGson().create() }

    private val service: T by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttp)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(getServiceClass())
    }

    /**
     * The Retrofit interface, as a property (`retrofitService`) and as a call
     * (`getRetrofitService()`); callers use both forms.
     */
    val retrofitService: T
        @JvmName("retrofitServiceValue")
        get() = service

    fun getRetrofitService(): T = service
}
