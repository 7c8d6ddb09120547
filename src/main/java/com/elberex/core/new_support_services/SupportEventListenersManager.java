package com.elberex.core.new_support_services;

import com.elberex.core.events.AppEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-event listeners of one module; a module adds its own to the list it gets from super.
 * Java class, so Kotlin reads the list both as {@code getModuleEventListener()} and
 * {@code moduleEventListener}.
 */
public class SupportEventListenersManager {

    private final int moduleId;

    public SupportEventListenersManager(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public List<AppEventListener> getModuleEventListener() {
        return new ArrayList<>();
    }
}
