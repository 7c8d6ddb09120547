package com.elberex.screens.types.base.presenter;

import com.elberex.screens.ResultScreenArguments;
import com.elberex.screens.Screen;
import com.elberex.screens.routing.RouterWrapper;
import com.elberex.screens.types.base.interactor.Interactor;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The logic of a screen. The screen joins it to its view, interactor and router; the callbacks
 * follow the screen's lifecycle: setArguments and viewCreated when the view is built, then showed /
 * paused / hided, and destroy at the end (which also disposes what was added with addDisposable).
 */
public abstract class Presenter<R, V, I, A> {

    private V view;
    private R router;
    private I interactor;
    private A arguments;
    private Screen<?, ?, ?, ?, ?> screen;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public V getView() {
        return view;
    }

    public void setView(V view) {
        this.view = view;
    }

    public R getRouter() {
        return router;
    }

    public void setRouter(R router) {
        this.router = router;
    }

    public I getInteractor() {
        return interactor;
    }

    public void setInteractor(I interactor) {
        this.interactor = interactor;
    }

    public A getArguments() {
        return arguments;
    }

    public void setArguments(A arguments) {
        this.arguments = arguments;
    }

    public Screen<?, ?, ?, ?, ?> getScreen() {
        return screen;
    }

    public void setScreen(Screen<?, ?, ?, ?, ?> screen) {
        this.screen = screen;
    }

    /**
     * A result handed back by the screen that closed above this one.
     */
    public void setResultArguments(ResultScreenArguments arguments) {
    }

    public void viewCreated() {
    }

    public void showed() {
    }

    public void paused() {
    }

    public void hided() {
    }

    public void destroy() {
        disposables.clear();
        if (interactor instanceof Interactor) ((Interactor) interactor).destroy();
    }

    /**
     * Closes this screen.
     */
    public void back() {
        if (router instanceof RouterWrapper) ((RouterWrapper) router).back();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }
}
