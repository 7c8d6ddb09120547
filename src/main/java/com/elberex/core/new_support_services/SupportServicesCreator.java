package com.elberex.core.new_support_services;

import com.elberex.core.module.ReminderHandler;
import com.elberex.core.services.repository.CompoundRepository;
import com.elberex.core.services.synchronization.Synchronizable;

/**
 * What a module type brings to the app besides its screens: its side-menu description, its
 * reminders, its part of the full synchronization and its listeners of app events. Java
 * interface, so Kotlin reads the type both as {@code getType()} and {@code type}.
 */
public interface SupportServicesCreator {

    String getType();

    /** The module's ElberexModuleDescription; null when the type has none. */
    default Object createDescription(int moduleId) {
        return null;
    }

    default ReminderHandler createRemindersSection(int moduleId) {
        return new EmptyReminderHandlers(moduleId);
    }

    default Synchronizable createSynchronizable(int moduleId) {
        return null;
    }

    /** The module's data repository; null when the type keeps none. */
    default CompoundRepository<?> createRepository(int moduleId) {
        return null;
    }

    default SupportEventListenersManager createEventListener(int moduleId) {
        return new SupportEventListenersManager(moduleId);
    }
}
