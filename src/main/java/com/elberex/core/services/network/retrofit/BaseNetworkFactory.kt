package com.elberex.core.services.network.retrofit

import com.elberex.core.events.AppEventBus
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's [NetworkApiFactory]: each call gives a new builder on the base url and client, with
 * the given Gson and the RxJava2 call adapter (suspend functions work without one).
 */
class BaseNetworkFactory(
    private val baseUrl: String,
    private val gson: Gson,
    private val okHttpClient: OkHttpClient,
    private val eventBus: AppEventBus
) : NetworkApiFactory {

    override fun getRetrofit(): Retrofit.Builder = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
}
