/*
 * Function object that asks the application assembly for the AppEventBus on every invocation.
 */
package com.elberex.core.navigation.controllers

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventBus

internal object LazyInjectAppEventBus : () -> AppEventBus?  {
    override fun invoke() = BaseApp.application.assembly.getInstance(AppEventBus::class.java)
}
