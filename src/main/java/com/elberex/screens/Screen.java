package com.elberex.screens;

import android.content.Context;

import com.elberex.screens.android.screen.base.AndroidView;
import com.elberex.screens.types.base.interactor.Interactor;
import com.elberex.screens.types.base.presenter.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen: presenter, view and interactor joined together. The module assembles it through the
 * DI (its constructor gets the three parts), the router pushes it, and the host activity builds its
 * view into the container (initAndroidView, construct, created) and then shows it.
 * Lifecycle: construct -> created -> showed -> paused -> hided -> ... -> destroy.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class Screen<R, P extends Presenter, V extends AndroidView, I extends Interactor, A> {

    /**
     * Callbacks of a screen's lifecycle; every method is optional.
     */
    public interface LifecycleListener {

        default void onCreate() {
        }

        default void onCreate(Screen<?, ?, ?, ?, ?> screen) {
        }

        default void onShowed() {
        }

        default void onPaused() {
        }

        default void onHided() {
        }

        default void onDestroy() {
        }

        /** The screen got new arguments. */
        default void setArguments(ScreenArguments arguments) {
        }

        /** The screen got a result from the screen above it. */
        default void setResultArguments(ResultScreenArguments arguments) {
        }
    }

    private P presenter;
    private V view;
    private I interactor;

    private ScreenModule module;
    private R router;
    private A arguments;
    private ResultScreenArguments pendingResult;
    private boolean constructed;
    private boolean created;
    private boolean visible;
    private boolean shownOnce;
    private boolean destroyed;
    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();

    public Screen(P presenter, V view, I interactor) {
        this.presenter = presenter;
        this.view = view;
        this.interactor = interactor;
        if (view != null) {
            view.setPresenter(presenter);
            view.setScreen(this);
        }
        if (presenter != null) {
            presenter.setView(view);
            presenter.setInteractor(interactor);
            presenter.setScreen(this);
        }
        if (interactor != null) interactor.setScreen(this);
    }

    public P getPresenter() {
        return presenter;
    }

    public V getView() {
        return view;
    }

    public I getInteractor() {
        return interactor;
    }

    public ScreenModule getModule() {
        return module;
    }

    public void setModule(ScreenModule module) {
        this.module = module;
    }

    public R getRouter() {
        return router;
    }

    public void setRouter(R router) {
        this.router = router;
        if (presenter != null) presenter.setRouter(router);
    }

    public A getArguments() {
        return arguments;
    }

    public Context getContext() {
        return view == null ? null : view.getContext();
    }

    /**
     * Stores the arguments; a constructed screen hands them to its presenter at once, otherwise
     * construct() does.
     */
    public void setArguments(A arguments) {
        this.arguments = arguments;
        if (constructed && presenter != null) presenter.setArguments(arguments);
        if (arguments == null || arguments instanceof ScreenArguments) {
            for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) listener.setArguments((ScreenArguments) arguments);
        }
    }

    /**
     * A result from the screen above; it reaches the presenter now or when the screen is built.
     */
    public void setResultArguments(ResultScreenArguments result) {
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) listener.setResultArguments(result);
        if (created && presenter != null) {
            presenter.setResultArguments(result);
        } else {
            pendingResult = result;
        }
    }

    /** Where the screen is in its life: made, created, shown, hidden (or paused) and destroyed. */
    public enum ScreenState { STATE_NEW, STATE_CREATED, STATE_SHOWED, STATE_HIDED, STATE_DESTROYED }

    public ScreenState getState() {
        if (destroyed) return ScreenState.STATE_DESTROYED;
        if (visible) return ScreenState.STATE_SHOWED;
        if (created && shownOnce) return ScreenState.STATE_HIDED;
        return constructed ? ScreenState.STATE_CREATED : ScreenState.STATE_NEW;
    }

    public boolean isConstructed() {
        return constructed;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Joins the parts once the view is initialised: the presenter gets the arguments.
     */
    public void construct() {
        if (constructed) return;
        constructed = true;
        if (presenter != null) presenter.setArguments(arguments);
    }

    /**
     * The view is ready: the presenter's viewCreated runs (constructing first if needed), then the
     * listeners' onCreate.
     */
    public void created() {
        if (created) return;
        if (!constructed) construct();
        created = true;
        if (presenter != null) {
            presenter.viewCreated();
            if (pendingResult != null) {
                ResultScreenArguments result = pendingResult;
                pendingResult = null;
                presenter.setResultArguments(result);
            }
        }
        onCreate();
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onCreate();
            listener.onCreate(this);
        }
    }

    public void showed() {
        if (!created || destroyed) return;
        visible = true;
        shownOnce = true;
        if (view != null) view.showed();
        if (presenter != null) presenter.showed();
        onShowed();
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) listener.onShowed();
    }

    public void paused() {
        if (!created || destroyed) return;
        if (presenter != null) presenter.paused();
        onPaused();
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) listener.onPaused();
    }

    public void hided() {
        if (!created || destroyed) return;
        visible = false;
        if (view != null) view.hided();
        if (presenter != null) presenter.hided();
        onHided();
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) listener.onHided();
    }

    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        visible = false;
        if (created) {
            if (presenter != null) presenter.destroy();
            if (view != null) view.destroy();
        }
        onDestroy();
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) listener.onDestroy();
        lifecycleListeners.clear();
    }

    /**
     * Back was pressed while this screen is the current one: true when the screen takes it itself
     * (it stays, or leaves later on its own), false to let the router go back.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void onCreate() {
    }

    protected void onShowed() {
    }

    protected void onPaused() {
    }

    protected void onHided() {
    }

    protected void onDestroy() {
    }

    public void addLifecycleListener(LifecycleListener listener) {
        if (!lifecycleListeners.contains(listener)) lifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }
}
