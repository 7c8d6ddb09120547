/*
 * Asks the application's assembly for the CoreStringProvider on each invoke, exposing the lookup
 * as a plain function.
 */
package com.elberex.core.screens.certificates

import com.elberex.core.app.BaseApp
import com.elberex.core.utils.CoreStringProvider
import kotlin.jvm.functions.Function0

object CoreStringProviderLookup : Function0<CoreStringProvider> {
    override fun invoke() = BaseApp.getApplication().assembly.getInstance(CoreStringProvider::class.java)
}
