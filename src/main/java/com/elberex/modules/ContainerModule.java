package com.elberex.modules;

/**
 * A module that hosts other modules (the app's main container with its drawer).
 */
public interface ContainerModule {

    int getStartModuleId();

    void startFirstModule(ModuleManager moduleManager);
}
