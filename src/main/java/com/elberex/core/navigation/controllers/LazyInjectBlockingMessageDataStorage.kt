/*
 * Function object handing out BlockingMessageDataStorage; every invocation asks the application
 * assembly, so nothing is cached here.
 */
package com.elberex.core.navigation.controllers

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage

internal object LazyInjectBlockingMessageDataStorage : () -> BlockingMessageDataStorage  {
    override fun invoke() = BaseApp.application.assembly.getInstance(BlockingMessageDataStorage::class.java)
}
