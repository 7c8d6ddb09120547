package com.elberex.core.new_support_services

import com.elberex.core.module.ReminderHandler
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.services.repository.CompoundRepository
import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.core.module.ElberexModuleDescription

/**
 * The support services of every module of the current configuration, made by the creator of
 * each module's type and kept per module id until the configuration changes.
 */
class SupportServicesStore @javax.inject.Inject constructor(
    private val factory: SupportServicesFactoryInterface,
    private val configurationManager: ConfigurationManager
) {
    private val descriptions = mutableMapOf<Int, ElberexModuleDescription?>()
    private val synchronizables = mutableMapOf<Int, Synchronizable?>()
    private val eventManagers = mutableMapOf<Int, SupportEventListenersManager?>()
    private val reminderHandlers = mutableMapOf<Int, ReminderHandler?>()
    private val repositories = mutableMapOf<Int, CompoundRepository<*>?>()

    private val modules: List<ConfigurationModule>
        get() = configurationManager.getConfiguration().modules

    private fun creator(moduleId: Int): SupportServicesCreator? =
        configurationManager.getModuleConfiguration(moduleId)?.type?.let(factory::getCreator)

    fun getDescription(moduleId: Int): ElberexModuleDescription? =
        descriptions.getOrPut(moduleId) { creator(moduleId)?.createDescription(moduleId) as? ElberexModuleDescription }

    fun getSynchronizable(moduleId: Int): Synchronizable? =
        synchronizables.getOrPut(moduleId) { creator(moduleId)?.createSynchronizable(moduleId) }

    fun getRepository(moduleId: Int): CompoundRepository<*>? =
        repositories.getOrPut(moduleId) { creator(moduleId)?.createRepository(moduleId) }

    fun getEventManager(moduleId: Int): SupportEventListenersManager? =
        eventManagers.getOrPut(moduleId) { creator(moduleId)?.createEventListener(moduleId) }

    fun getEventManagers(): List<SupportEventListenersManager> = modules.mapNotNull { getEventManager(it.id) }

    fun getReminder(moduleId: Int): ReminderHandler? =
        reminderHandlers.getOrPut(moduleId) { creator(moduleId)?.createRemindersSection(moduleId) }

    val reminders: List<ReminderHandler>
        get() = modules.mapNotNull { module ->
            reminderHandlers.getOrPut(module.id) { creator(module.id)?.createRemindersSection(module.id) }
        }

    /** Drops what was made for the previous configuration. */
    fun clear() {
        descriptions.clear()
        synchronizables.clear()
        eventManagers.clear()
        reminderHandlers.clear()
        repositories.clear()
    }
}
