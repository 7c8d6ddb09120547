package com.elberex.core.services.network.retrofit;

import retrofit2.Retrofit;

/**
 * Gives a Retrofit builder set up with the app's base url, client and converters; callers
 * finish it with {@code build().create(Api.class)}. Java interface, so Kotlin reads the builder
 * both as {@code retrofit} and {@code getRetrofit()}.
 */
public interface NetworkApiFactory {
    Retrofit.Builder getRetrofit();
}
