/*
 * Routes a module that has just become current to a container activity. A container module either
 * goes to the running container activity of its class or launches that class in a fresh task that
 * carries the app's start link and extras. A screen module goes into whichever container activity
 * the provider holds. Returning false leaves the module to the other handlers.
 */
package com.elberex.screens.android.app.modulehandlers;

import android.content.Intent;

import com.elberex.modules.Module;
import com.elberex.screens.ScreenModule;
import com.elberex.screens.android.app.BaseApplication;
import com.elberex.screens.android.app.ContainerActivityProvider;
import com.elberex.screens.android.app.activity.ContainerActivity;
import com.elberex.screens.android.module.AndroidContainerModule;

/**
 * A container module opens its activity (a new task); a screen module is shown in the running
 * container activity.
 */
public class ContainerModuleHandler extends ModuleHandler {

    /**
     * handle reads this on each call and treats a null activity as no container running.
     */
    private final ContainerActivityProvider provider;

    public ContainerModuleHandler(ContainerActivityProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean handle(Module module) {
        ContainerActivity activity = provider.get();
        if (module instanceof AndroidContainerModule) {
            Class<? extends ContainerActivity> cls = ((AndroidContainerModule<?>) module).getContainerActivityClass();
            // isInstance also matches subclasses; a running container of some other class falls to
            // the else branch and is replaced by a new task.
            if (activity != null && cls.isInstance(activity)) {
                activity.initActivityWithModule(module);
            } else {
                Intent intent = new Intent(getContext(), cls);
                // The link and extras the app was started with go on to the container activity.
                Intent start = BaseApplication.getInstance().takeStartIntent();
                if (start != null) intent.setData(start.getData()).putExtras(start);
                // CLEAR_TASK only works together with NEW_TASK; it removes the task's existing
                // activities, so the new container starts alone. NEW_TASK is also required when
                // getContext() is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getContext().startActivity(intent);
            }
            return true;
        }
        // With no container running, the screen module is declined, so later handlers in the list
        // can take it.
        if (module instanceof ScreenModule && activity != null) {
            activity.startModule((ScreenModule<?, ?>) module);
            return true;
        }
        return false;
    }
}
