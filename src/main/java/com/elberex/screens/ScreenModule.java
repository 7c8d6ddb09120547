package com.elberex.screens;

import android.view.View;

import com.elberex.modules.Module;
import com.elberex.modules.ModuleArguments;
import com.elberex.screens.android.app.BaseApplication;
import com.elberex.screens.routing.RouterWrapper;

/**
 * A module made of screens: it owns a screen router and assembles the screens it pushes.
 * start() hands the module arguments to the router the first time the module is shown, which
 * builds the module's first screens.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ScreenModule<R extends RouterWrapper, A extends ModuleArguments> extends Module {

    private final R router;
    private boolean started;
    private View moduleViewContainer;

    public ScreenModule(R router) {
        this.router = router;
        if (router != null) router.setModule(this);
    }

    public R getRouter() {
        return router;
    }

    @Override
    public A getArguments() {
        return (A) super.getArguments();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts the module's screen stack once; later calls do nothing.
     */
    public void start() {
        if (started) return;
        started = true;
        prepare();
        beforeStart();
        if (router != null) router.handleArguments(getArguments());
    }

    public View getModuleViewContainer() {
        return moduleViewContainer;
    }

    public void setModuleViewContainer(View container) {
        moduleViewContainer = container;
    }

    /**
     * Builds a screen through the application's assembly and ties it to this module and its router.
     */
    public <S extends Screen> S assembleScreen(Class<S> screenClass) {
        S screen = BaseApplication.getInstance().getAssembly().getInstance(screenClass);
        screen.setModule(this);
        screen.setRouter(router);
        return screen;
    }

    public Screen assembleScreenUnsafe(Class<?> screenClass) {
        return assembleScreen((Class<Screen>) screenClass);
    }
}
