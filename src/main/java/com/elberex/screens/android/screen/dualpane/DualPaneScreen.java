package com.elberex.screens.android.screen.dualpane;

import com.elberex.screens.Screen;
import com.elberex.screens.ScreenArguments;
import com.elberex.screens.android.screen.base.AndroidView;
import com.elberex.screens.types.base.interactor.Interactor;
import com.elberex.screens.types.base.presenter.Presenter;

/**
 * A tablet screen with a list on the left and details on the right; the router hands the right
 * pane new arguments.
 */
@SuppressWarnings("rawtypes")
public abstract class DualPaneScreen<R, P extends Presenter, V extends AndroidView, I extends Interactor, A>
        extends Screen<R, P, V, I, A> {

    public DualPaneScreen(P presenter, V view, I interactor) {
        super(presenter, view, interactor);
    }

    public abstract void setArgumentsToRight(ScreenArguments arguments);
}
