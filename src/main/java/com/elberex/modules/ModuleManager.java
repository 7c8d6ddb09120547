package com.elberex.modules;

import com.elberex.router.Router;

/**
 * Keeps the stack of modules. Subclasses turn links and ids into modules.
 */
public abstract class ModuleManager {

    private final Router<Module> router;

    public ModuleManager(Router<Module> router) {
        this.router = router;
    }

    public Router<Module> getRouter() {
        return router;
    }

    public abstract void forward(String deeplink);

    public abstract void replace(String deeplink);

    public abstract void route(String deeplink);

    public abstract Module getModule(int moduleId);

    public abstract ModuleRouterState createState();

    public abstract void fromState(ModuleRouterState routerState);

    /**
     * Shows the module of this id in place of the current one (as the side menu does), with the
     * given arguments when there are any. An unknown id changes nothing.
     */
    public void replaceModule(int moduleId, ModuleArguments arguments) {
        Module module = getModule(moduleId);
        if (module == null) return;
        if (arguments != null) module.setArguments(arguments);
        router.replace(module);
    }
}
