package com.elberex.services

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.module.ElberexModuleDescription
import com.elberex.core.module.ReminderHandler
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.core.new_support_services.SupportServicesFactoryInterface
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.reminder.ReminderParams
import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * The bindings of the shell's ApplicationDependenciesProvider that the services area gives, and
 * module types whose synchronization the test steers (the shell's factory is not built yet).
 */
class ServicesTestBindings(private val context: Context) : DependencyContainer {

    @Provides
    fun provideDownloadServiceProvider(): DownloadServiceProvider = DownloadServiceProvider(context)

    @Provides
    fun provideDownloadBinder(): DownloadServiceBinder =
        BaseApp.getApplication().assembly.getInstance<DownloadServiceProvider>().service

    @Singleton
    @Provides
    fun fullSyncService(impl: FullSynchronizationService): FullSyncService = impl

    @Provides
    fun moduleAvailableManager(impl: ModuleAvailabilityProviderImpl): ModuleAvailabilityProvider = impl

    @Provides
    fun moduleDescriptionProvider(impl: ModuleDescriptionProviderImpl): ModuleDescriptionProvider = impl

    @Singleton
    @Provides
    fun supportServicesFactory(): SupportServicesFactoryInterface = object : SupportServicesFactoryInterface {
        override fun getCreator(type: String): SupportServicesCreator = Creator(type)
    }

    /**
     * A module type: its description's default title is "Default <type>"; its sync is recorded;
     * its reminders know the new items in [newItems].
     */
    class Creator(private val type: String) : SupportServicesCreator {
        override fun getType(): String = type

        override fun createDescription(moduleId: Int): Any = object : ElberexModuleDescription(moduleId) {
            override fun getDrawable(): Int = 0
            override fun getDefaultTitle(context: Context): String = "Default $type"
        }

        override fun createRemindersSection(moduleId: Int): ReminderHandler = object : ReminderHandler {
            override fun isTypeForModule(type: String): Boolean = false
            override fun registerPeriodsWithType(type: String, periods: List<*>) {}
            override fun getObjectForType(type: String?, objectId: Int): ReminderParams? = newItems[type to objectId]
        }

        override fun createSynchronizable(moduleId: Int): Synchronizable = object : Synchronizable {
            override fun sync(listener: UpdateListener) {
                synced += moduleId
                if (moduleId in failing) listener.onError(IllegalStateException("module $moduleId is not synchronized"))
                else listener.onEndUpdate()
            }
        }
    }

    companion object {
        /** The modules synchronized, in order. */
        val synced = mutableListOf<Int>()
        /** Modules whose synchronization fails. */
        val failing = mutableSetOf<Int>()
        /** The new items the reminders name, by reminder element type and id. */
        val newItems = mutableMapOf<Pair<String, Int>, ReminderParams>()
    }
}
