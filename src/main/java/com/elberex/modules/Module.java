package com.elberex.modules;

/**
 * A module: one feature shown in the app (a screen module with its own screen router, or a
 * container that hosts screen modules). Modules are the items of the ModuleManager's router.
 */
public abstract class Module {

    private ModuleArguments arguments;
    private boolean built;

    public abstract int getId();

    public ModuleArguments getArguments() {
        return arguments;
    }

    public void setArguments(ModuleArguments arguments) {
        this.arguments = arguments;
    }

    /**
     * Called once, before the module is first shown.
     */
    public void build() {
    }

    public void beforeStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Builds the module the first time; later calls do nothing.
     */
    public final void prepare() {
        if (!built) {
            built = true;
            build();
        }
    }
}
