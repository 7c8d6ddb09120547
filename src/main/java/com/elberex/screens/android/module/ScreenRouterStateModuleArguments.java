package com.elberex.screens.android.module;

import com.elberex.modules.ModuleArguments;
import com.elberex.screens.routing.ScreenRouterState;

import java.io.Serializable;

/**
 * Arguments that rebuild a screen module from a saved screen stack.
 */
public class ScreenRouterStateModuleArguments implements ModuleArguments, Serializable {

    private final ScreenRouterState state;

    public ScreenRouterStateModuleArguments(ScreenRouterState state) {
        this.state = state;
    }

    public ScreenRouterState getState() {
        return state;
    }
}
