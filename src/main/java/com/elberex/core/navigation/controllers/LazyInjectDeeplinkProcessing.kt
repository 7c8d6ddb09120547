/*
 * Function object that asks the application assembly for DeeplinkProcessing on every invocation,
 * caching nothing itself.
 */
package com.elberex.core.navigation.controllers

import com.elberex.core.app.BaseApp
import com.elberex.core.utils.DeeplinkProcessing

internal object LazyInjectDeeplinkProcessing : () -> DeeplinkProcessing  {
    override fun invoke() = BaseApp.application.assembly.getInstance(DeeplinkProcessing::class.java)
}
