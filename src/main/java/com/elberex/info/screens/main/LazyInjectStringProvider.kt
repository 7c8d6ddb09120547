/*
 * Wraps the application assembly's StringProvider lookup as a no-argument function, running the
 * lookup only when invoked, once per call.
 */
package com.elberex.info.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.core.providers.StringProvider
import kotlin.jvm.functions.Function0

class LazyInjectStringProvider() : Function0<StringProvider> {
    override fun invoke(): StringProvider {
        return BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)
    }
}
