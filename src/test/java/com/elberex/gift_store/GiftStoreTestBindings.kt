package com.elberex.gift_store

import android.content.Context
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * What the shell's providers give the gift store (ActivityDependencies): its strings.
 */
class GiftStoreTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    fun provideGiftStoreStrings(): GiftStoreStringProvider = GiftStoreStringProvider(context)
}
