package com.elberex.screens.android.screen.list;

import com.elberex.screens.types.base.presenter.Presenter;

/**
 * A presenter of a list screen: its view asks it to reload on a swipe (onRefresh).
 */
public abstract class ListPresenter<R, V, I, A> extends Presenter<R, V, I, A> {

    public void onRefresh() {
    }
}
