package com.elberex.myteam

import android.content.Context
import com.elberex.feather.Provides
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * What the shell's providers give the my-team module (ActivityDependencies.provideMyTeamStrings).
 */
class MyTeamTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    fun provideMyTeamStrings(): MyTeamStringProvider = MyTeamStringProvider(context)
}
