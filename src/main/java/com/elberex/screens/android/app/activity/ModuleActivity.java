package com.elberex.screens.android.app.activity;

import android.os.Bundle;

import com.elberex.modules.Module;
import com.elberex.screens.ScreenModule;
import com.elberex.screens.android.app.BaseApplication;

/**
 * An activity that shows one screen module alone (the module on top of the module stack when it
 * starts); it closes when the module leaves the stack.
 */
@SuppressWarnings("rawtypes")
public abstract class ModuleActivity extends BaseModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Module module = BaseApplication.getInstance().getModuleManager().getRouter().getCurrentItem();
        if (module instanceof ScreenModule) {
            attachModule((ScreenModule) module);
        } else {
            finish();
        }
    }

    /**
     * On the first screen back closes the module (and this activity).
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // The base class asks the screen first, then goes back a screen or closes the module.
        if (currentModuleRouter != null) {
            super.onBackPressed();
            return;
        }
        if (!BaseApplication.getInstance().getModuleManager().getRouter().back()) finish();
    }
}
