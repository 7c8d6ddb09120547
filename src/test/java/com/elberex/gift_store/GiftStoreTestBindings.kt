package com.elberex.gift_store

import android.content.Context
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.services.time.TimeHandler
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * What the shell's providers give the gift store (ActivityDependencies): its strings and the
 * time formatting.
 */
class GiftStoreTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    fun provideGiftStoreStrings(): GiftStoreStringProvider = GiftStoreStringProvider(context)

    @Provides
    @Singleton
    fun provideTimeHandler(): ElberexTimeHandler = ElberexTimeHandler(context)

    @Provides
    @Singleton
    fun provideTimeHandlerApi(handler: ElberexTimeHandler): TimeHandler = handler
}
