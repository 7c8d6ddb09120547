package com.elberex.screens.android.app;

import android.app.Application;
import android.content.Intent;

import com.elberex.modules.ModuleManager;
import com.elberex.screens.assembly.Assembly;

/**
 * The application base of the screen framework: it owns the DI Assembly, the ModuleManager (taken
 * from the Assembly) and the provider of the running container activity.
 */
public abstract class BaseApplication extends Application {

    private static BaseApplication instance;

    private final Assembly assembly = new Assembly();
    private final ContainerActivityProvider containerActivityProvider = new ContainerActivityProvider();
    private ModuleManager moduleManager;
    private Intent startIntent;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        onCreateAssembly(assembly);
    }

    /**
     * Fills the assembly; called from onCreate before anything is injected.
     */
    protected abstract void onCreateAssembly(Assembly assembly);

    public Assembly getAssembly() {
        return assembly;
    }

    public ModuleManager getModuleManager() {
        if (moduleManager == null) moduleManager = assembly.getInstance(ModuleManager.class);
        return moduleManager;
    }

    public ContainerActivityProvider getContainerActivityProvider() {
        return containerActivityProvider;
    }

    /** The intent the app was started with (its link and extras), kept for the container activity it opens. */
    public void setStartIntent(Intent intent) {
        startIntent = intent;
    }

    /** The start intent, once: null after the first call. */
    public Intent takeStartIntent() {
        Intent intent = startIntent;
        startIntent = null;
        return intent;
    }
}
