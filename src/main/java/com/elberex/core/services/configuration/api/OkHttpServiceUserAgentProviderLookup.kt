/*
 * Each invocation looks up the UserAgentProvider registered in the application's assembly and
 * returns it untyped.
 */
package com.elberex.core.services.configuration.api

import com.elberex.core.app.BaseApp
import com.elberex.core.utils.UserAgentProvider

object OkHttpServiceUserAgentProviderLookup: Function0<Any?> {
    override fun invoke(): Any? = BaseApp.getApplication()
        .getAssembly()
        .getInstance(UserAgentProvider::class.java)
}
