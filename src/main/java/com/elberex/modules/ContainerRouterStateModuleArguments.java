package com.elberex.modules;

import java.io.Serializable;
import java.util.List;

/**
 * Arguments of a container module restored from a saved state: the modules it held.
 */
public class ContainerRouterStateModuleArguments implements ModuleArguments, Serializable {

    private final List<ModuleRouterState.ModuleState> state;

    public ContainerRouterStateModuleArguments(List<ModuleRouterState.ModuleState> state) {
        this.state = state;
    }

    public List<ModuleRouterState.ModuleState> getState() {
        return state;
    }
}
