/*
 * Asks the application's assembly for the ModuleDescriptionProvider on each invoke, so callers can
 * hold the lookup as a function.
 */
package com.elberex.core.screens.certificates

import com.elberex.core.app.BaseApp
import com.elberex.core.services.ModuleDescriptionProvider
import kotlin.jvm.functions.Function0

object ModuleDescriptionProviderLookup : Function0<ModuleDescriptionProvider> {
    override fun invoke() = BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
}
