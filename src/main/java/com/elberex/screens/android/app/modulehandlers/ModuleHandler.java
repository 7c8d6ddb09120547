package com.elberex.screens.android.app.modulehandlers;

import android.content.Context;

import com.elberex.modules.Module;

/**
 * Decides where a module that became current is shown; handle returns false when it is not its
 * case.
 */
public abstract class ModuleHandler {

    private Context context;

    public void attachContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract boolean handle(Module module);
}
