package com.elberex.discover

import android.content.Context
import com.elberex.core.screens.comments.MessagesStringProvider
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * What the shell's providers give the discover module (ActivityDependencies and the app's
 * providers): its strings and the comments' strings.
 */
class DiscoverTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    internal fun provideDiscoverStrings(): DiscoverStringProvider = DiscoverStringProvider(context)

    @Provides
    @Singleton
    fun provideMessagesStrings(): MessagesStringProvider = MessagesStringProvider(context)
}
