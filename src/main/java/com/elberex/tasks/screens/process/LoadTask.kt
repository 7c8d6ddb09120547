/*
 * Loads a task after reading from the module's default settings whether multiple drafts are
 * enabled, storing that flag on the view model and passing it to the repository.
 */
package com.elberex.tasks.screens.process

import com.elberex.core.app.BaseApp
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.tasks.TasksModuleSettings
import com.elberex.tasks.data.model.TaskModel

internal suspend fun TaskProcessViewModel.loadTask(moduleId: Int, taskId: Int): TaskModel {
    val module = configurationRepository.getModule(moduleId)
    // The settings are round-tripped through JSON into TasksModuleSettings, and a missing module
    // or a null flag both yield false.
    multipleDraftIsEnabled = module?.let {
        val moduleSettingsParser = BaseApp.getApplication().assembly.getInstance(
            ModuleSettingsParser::class.java
        )
        val json = moduleSettingsParser.gson.toJson(module.defaultSettings)
        val settings = moduleSettingsParser.gson.fromJson(
            json, TasksModuleSettings::class.java
        )
        settings?.isMultipleDraftsEnabled
    } == true
    return taskRepository.getTask(taskId, multipleDraftIsEnabled)
}
