/*
 * Wraps the application assembly's MemoryService lookup as a no-argument function, running the
 * lookup anew on each invoke.
 */
package com.elberex.info.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.core.providers.MemoryService
import kotlin.jvm.functions.Function0

class LazyInjectMemoryService() : Function0<MemoryService> {
    override fun invoke(): MemoryService {
        return BaseApp.getApplication().assembly.getInstance(MemoryService::class.java)
    }
}
