/*
 * Launches the given activity class in a new task for a screen module when no container activity
 * is registered. It declines every other case so other handlers can take it.
 */
package com.elberex.screens.android.app.modulehandlers;

import android.app.Activity;
import android.content.Intent;

import com.elberex.modules.Module;
import com.elberex.screens.ScreenModule;
import com.elberex.screens.android.app.BaseApplication;

/**
 * A screen module with no container activity running is shown alone in the given activity class.
 */
public class SingleModuleHandler extends ModuleHandler {

    private final Class<? extends Activity> activityClass;

    public SingleModuleHandler(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    public boolean handle(Module module) {
        if (!(module instanceof ScreenModule)) return false;
        // A running container shows screen modules itself, so this handler steps aside.
        if (BaseApplication.getInstance().getContainerActivityProvider().get() != null) return false;
        Intent intent = new Intent(getContext(), activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        return true;
    }
}
