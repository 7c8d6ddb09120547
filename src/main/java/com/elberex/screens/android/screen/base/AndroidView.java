package com.elberex.screens.android.screen.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;

import com.elberex.screens.Screen;
import com.elberex.screens.android.app.activity.BaseModuleActivity;
import com.elberex.screens.android.screenoptions.OptionValue;
import com.elberex.screens.android.screenoptions.ScreenOptions;
import com.elberex.screens.android.view.MenuController;

/**
 * The Android view of a screen. The host activity calls initAndroidView with its screen container:
 * the layout (getLayoutId) is inflated into root, then onRootInitialized(root) runs (a view that wraps
 * its root puts it in place there) and bindView(root). The root is added to the container by the activity's ContainerManager.
 */
public abstract class AndroidView<P> implements MenuController {

    private P presenter;
    private Screen<?, ?, ?, ?, ?> screen;
    private Activity activity;
    private ViewGroup container;
    private View progress;
    private View root;
    private String title;

    public P getPresenter() {
        return presenter;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public Screen<?, ?, ?, ?, ?> getScreen() {
        return screen;
    }

    public void setScreen(Screen<?, ?, ?, ?, ?> screen) {
        this.screen = screen;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public View getProgress() {
        return progress;
    }

    public View getRoot() {
        return root;
    }

    /**
     * True once initAndroidView has built the view.
     */
    public boolean isConstructed() {
        return root != null;
    }

    public void initAndroidView(ViewGroup container, View progress, Activity activity) {
        this.container = container;
        this.progress = progress;
        this.activity = activity;
        root = createRootView(LayoutInflater.from(activity), container);
        onRootInitialized(root);
        bindView(root);
    }

    protected View createRootView(LayoutInflater inflater, ViewGroup container) {
        // A view with no layout of its own (0) gets an empty frame that holds another screen's view.
        if (getLayoutId() == 0) return new FrameLayout(inflater.getContext());
        return inflater.inflate(getLayoutId(), container, false);
    }

    public abstract int getLayoutId();

    public abstract void bindView(View view);

    public void onRootInitialized(View root) {
    }

    /**
     * Puts this screen's view into the host container (a view may wrap its root).
     */
    public void addToContainer(ViewGroup container) {
        View view = getRoot();
        if (view != null && view.getParent() == null) container.addView(view);
    }

    public void removeFromContainer(ViewGroup container) {
        View view = getRoot();
        if (view != null && view.getParent() == container) container.removeView(view);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (activity instanceof BaseModuleActivity && screen != null && screen.isVisible()) {
            ((BaseModuleActivity) activity).updateActionBarTitle();
        }
    }

    /** Shows the title in the view's own toolbar, where it has one; by default it is just the title. */
    public void setTitleView(String title) {
        setTitle(title);
    }

    @Override
    public int getMenuResourceId() {
        return 0;
    }

    @Override
    public void prepareMenu(Menu menu) {
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    public void invalidateOptionsMenu() {
        if (activity != null) activity.invalidateOptionsMenu();
    }

    public void setActionBar(ActionBar actionBar) {
    }

    private ScreenOptions screenOptions() {
        return screen == null ? null : screen.getClass().getAnnotation(ScreenOptions.class);
    }

    public boolean hasActionBar() {
        ScreenOptions options = screenOptions();
        return options == null || options.hasActionBar() != OptionValue.DISABLED;
    }

    public boolean isForcePortrait() {
        ScreenOptions options = screenOptions();
        return options != null && options.forcePortrait() == OptionValue.ENABLED;
    }

    public boolean isTransparent() {
        return screen != null && screen.getClass().isAnnotationPresent(com.elberex.screens.android.IsTransparentScreen.class);
    }

    /** Whether the transparent state is kept when the screen is saved; set by IsTransparentScreen.save. */
    public boolean needSaveTranparent() {
        com.elberex.screens.android.IsTransparentScreen transparent =
                screen == null ? null : screen.getClass().getAnnotation(com.elberex.screens.android.IsTransparentScreen.class);
        return transparent != null && transparent.save();
    }

    public void fadeInProgress() {
        if (progress != null) progress.setVisibility(View.VISIBLE);
    }

    public void fadeOutProgress() {
        if (progress != null) progress.setVisibility(View.GONE);
    }

    public void showed() {
    }

    public void hided() {
        fadeOutProgress();
    }

    public void destroy() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void hideKeyboard() {
        if (activity == null || root == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(root.getWindowToken(), 0);
    }

    public int dpToPx(float dp) {
        Context context = activity != null ? activity : (root != null ? root.getContext() : null);
        if (context == null) return (int) dp;
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
