/*
 * Supplies a TasksAnalyticService on each invoke by looking it up in the application assembly.
 */
package com.elberex.tasks.screens.process

import com.elberex.core.app.BaseApp
import com.elberex.tasks.services.TasksAnalyticService

internal object TasksAnalyticServiceProvider : Function0<TasksAnalyticService> {
    override fun invoke(): TasksAnalyticService =
        BaseApp.application.assembly.getInstance(TasksAnalyticService::class.java)
}
