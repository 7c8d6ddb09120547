/*
 * Each invocation looks up the SslConfiguration registered in the application's assembly and
 * returns it untyped.
 */
package com.elberex.core.services.configuration.api

import com.elberex.core.app.BaseApp
import com.elberex.core.services.ssl.SslConfiguration

object OkHttpServiceSslConfigurationLookup: Function0<Any?> {
    override fun invoke(): Any? = BaseApp.getApplication().getAssembly().getInstance(SslConfiguration::class.java)
}
