package com.elberex.core.module;

import android.content.Context;

import com.elberex.core.app.BaseApp;
import com.elberex.core.services.configuration.ConfigurationManager;
import com.elberex.core.services.configuration.ConfigurationModule;

/**
 * Title and icon of a module as the side menu shows it: the title set in the module's server
 * configuration, or else the module's default title in the current language. Java class, so
 * Kotlin reads {@code title}/{@code drawable} as properties while modules override
 * {@code getDrawable()}.
 */
public abstract class ElberexModuleDescription {

    private final int id;

    public ElberexModuleDescription(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        ConfigurationModule module = BaseApp.getApplication().getAssembly()
                .getInstance(ConfigurationManager.class).getModuleConfiguration(id);
        String title = module != null ? module.getTitle() : null;
        if (title != null && !title.isEmpty()) return title;
        return getDefaultTitle(BaseApp.getApplication().getAssembly().getInstance(Context.class));
    }

    public abstract int getDrawable();

    public abstract String getDefaultTitle(Context context);
}
