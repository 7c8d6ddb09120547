/*
 * Each invocation looks up the Authenticator in the application's assembly and returns it untyped.
 */
package com.elberex.core.services.configuration.api

import com.elberex.core.app.BaseApp
import okhttp3.Authenticator

object OkHttpServiceAuthenticatorLookup: Function0<Any?> {
    override fun invoke(): Any? = BaseApp.getApplication().getAssembly().getInstance(Authenticator::class.java)
}
