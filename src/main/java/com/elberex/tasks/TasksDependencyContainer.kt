package com.elberex.tasks

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.tasks.providers.TasksStringProvider
import javax.inject.Singleton

/**
 * What the tasks module adds to the app's assembly beyond its injectable classes: its texts (the
 * activity's copy replaces this one once an activity is up).
 */
class TasksDependencyContainer : DependencyContainer {

    @Provides
    @Singleton
    fun tasksStringProvider(): TasksStringProvider =
        TasksStringProvider(BaseApp.getApplication().assembly.getInstance(Context::class.java))
}
