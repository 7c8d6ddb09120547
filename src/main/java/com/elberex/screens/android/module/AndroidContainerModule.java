package com.elberex.screens.android.module;

import com.elberex.modules.ContainerModule;
import com.elberex.modules.Module;
import com.elberex.modules.ModuleArguments;
import com.elberex.modules.ModuleManager;
import com.elberex.screens.android.app.activity.ContainerActivity;

/**
 * A container module shown by its own activity (getContainerActivityClass); once that activity is
 * up it starts the first module inside it.
 */
public abstract class AndroidContainerModule<A extends ModuleArguments> extends Module implements ContainerModule {

    @Override
    @SuppressWarnings("unchecked")
    public A getArguments() {
        return (A) super.getArguments();
    }

    public abstract Class<? extends ContainerActivity> getContainerActivityClass();

    @Override
    public int getStartModuleId() {
        return getId();
    }

    /**
     * Pushes the module with getStartModuleId() on the module stack.
     */
    @Override
    public void startFirstModule(ModuleManager moduleManager) {
        Module module = moduleManager.getModule(getStartModuleId());
        if (module != null && module != this) moduleManager.getRouter().forward(module);
    }
}
