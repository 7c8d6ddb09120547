/*
 * Asks the application's assembly for the FilterByContentTypeProvider on each invoke, so callers
 * can hold the lookup as a function.
 */
package com.elberex.core.screens.certificates

import com.elberex.core.app.BaseApp
import com.elberex.core.providers.FilterByContentTypeProvider
import kotlin.jvm.functions.Function0

object FilterByContentTypeProviderLookup : Function0<FilterByContentTypeProvider> {
    override fun invoke() = BaseApp.getApplication().assembly.getInstance(FilterByContentTypeProvider::class.java)
}
