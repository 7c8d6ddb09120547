/*
 * Each invocation looks up the Context registered in the application's assembly and returns it
 * untyped.
 */
package com.elberex.core.services.configuration.api

import android.content.Context
import com.elberex.core.app.BaseApp

object OkHttpServiceContextLookup: Function0<Any?> {
    override fun invoke(): Any? = BaseApp
        .getApplication()
        .getAssembly()
        .getInstance(Context::class.java)
}
