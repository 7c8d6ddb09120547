package com.elberex.tasks.support_services

import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.tasks.TasksModuleDescription

/**
 * The tasks module's support services (module type "tasks"): its drawer description and its
 * listener, which drops the stored drafts on a data drop.
 */
class TasksSupportServices : SupportServicesCreator {
    override fun getType(): String = "tasks"

    override fun createDescription(moduleId: Int): TasksModuleDescription = TasksModuleDescription(moduleId)

    override fun createEventListener(moduleId: Int): SupportEventListenersManager = TasksEventListenersManager(moduleId)
}
