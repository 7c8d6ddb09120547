package com.elberex.core.screens.wrapper_screen;

import com.elberex.screens.Screen;
import com.elberex.screens.ScreenArguments;
import com.elberex.screens.routing.RouterWrapper;
import com.elberex.screens.types.base.interactor.Interactor;

/**
 * The look of a {@link WrapperScreen}: its layout and whether it has a toolbar of its own.
 */
public abstract class WrapperScreenLayout
        extends Screen<RouterWrapper, WrapperPresenter, WrapperAndroidView, Interactor, ScreenArguments> {

    public WrapperScreenLayout(WrapperPresenter presenter, WrapperAndroidView view, Interactor interactor) {
        super(presenter, view, interactor);
    }

    public boolean isCustomToolbar() {
        return false;
    }

    /** The wrapper's layout; -1 takes the plain container. */
    public int getLayoutId() {
        return -1;
    }
}
