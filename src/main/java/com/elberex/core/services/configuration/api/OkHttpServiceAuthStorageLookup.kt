/*
 * Each invocation looks up the AuthStorage instance in the application's assembly and returns it
 * untyped.
 */
package com.elberex.core.services.configuration.api

import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthStorage

object OkHttpServiceAuthStorageLookup: Function0<Any?> {
    override fun invoke(): Any? = BaseApp.getApplication().getAssembly().getInstance(AuthStorage::class.java)
}
