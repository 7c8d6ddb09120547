package com.elberex.core.di

import okhttp3.Interceptor

/**
 * Gives the extra OkHttp interceptors the network clients add.
 */
fun interface InterceptorProvider {
    fun get(): MutableList<Interceptor>
}
