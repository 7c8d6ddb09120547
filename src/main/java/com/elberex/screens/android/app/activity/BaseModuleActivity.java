package com.elberex.screens.android.app.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elberex.R;
import com.elberex.router.NavigationController;
import com.elberex.router.Node;
import com.elberex.router.navigation.Navigation;
import com.elberex.router.navigation.NavigationKey;
import com.elberex.router.navigation.NavigationOperator;
import com.elberex.router.navigation.NavigationResult;
import com.elberex.router.navigation.NavigationState;
import com.elberex.screens.Screen;
import com.elberex.screens.ScreenArguments;
import com.elberex.screens.ScreenModule;
import com.elberex.screens.android.app.BaseApplication;
import com.elberex.screens.android.screen.base.AndroidView;
import com.elberex.screens.android.view.MenuController;
import com.elberex.screens.container_manager.ContainerManager;
import com.elberex.screens.container_manager.SimpleContainerManager;
import com.elberex.screens.routing.RouterWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that shows the screens of a screen module: it puts a ScreenHostOperator on the
 * module's router, which builds each screen's view in activityContainer (found in the layout
 * getLayoutResource() by id "activity_container" unless bindView sets it) and swaps the views
 * through getContainerManager(). The visible screen's view drives the options menu and title.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseModuleActivity extends AppCompatActivity {

    private static final List<BaseModuleActivity> alive = new ArrayList<>();

    protected RouterWrapper currentModuleRouter;
    protected ViewGroup activityContainer;
    private ScreenModule hostedModule;
    private ContainerManager containerManager;
    private final ScreenHostOperator hostOperator = new ScreenHostOperator();
    private final List<NavigationController> hostControllers = new ArrayList<>();
    private int menuResourceId;
    private MenuController menuController;
    /** Made again by recreate() (a language change): the started module it shows first gets its screen on top anew. */
    private boolean recreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive.add(this);
        recreated = savedInstanceState != null;
        setContentView(getLayoutResource());
        bindView();
        initActionBar();
    }

    public int getLayoutResource() {
        return R.layout.screens_activity_module;
    }

    public void bindView() {
        activityContainer = findViewById(R.id.activity_container);
    }

    public void initActionBar() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar && getSupportActionBar() == null) {
            try {
                setSupportActionBar((Toolbar) toolbar);
            } catch (IllegalStateException ignored) {
                // the theme already has an action bar
            }
        }
    }

    public ViewGroup getActivityContainer() {
        return activityContainer;
    }

    public void setActivityContainer(ViewGroup container) {
        activityContainer = container;
    }

    public ViewGroup getContainer() {
        return activityContainer;
    }

    public ContainerManager getContainerManager() {
        if (containerManager == null) containerManager = new SimpleContainerManager();
        return containerManager;
    }

    public RouterWrapper getCurrentModuleRouter() {
        return currentModuleRouter;
    }

    public ScreenModule getHostedModule() {
        return hostedModule;
    }

    public int getMenuResourceId() {
        return menuResourceId;
    }

    public void setMenuResourceId(int menuResourceId) {
        this.menuResourceId = menuResourceId;
    }

    public MenuController getMenuController() {
        return menuController;
    }

    public void setMenuController(MenuController menuController) {
        this.menuController = menuController;
    }

    /**
     * Shows the module here: its router gets this activity's operator and controllers (until the
     * module is detached: a screen it opens meanwhile is built when it is shown here again), then
     * the module starts (first time) or its current screen is rebuilt here.
     */
    protected void attachModule(ScreenModule module) {
        if (module == null || module.getRouter() == null) return;
        if (hostedModule == module) {
            currentModuleRouter.getRouter().reapplyToCurrentState();
            return;
        }
        detachModule();
        hostedModule = module;
        currentModuleRouter = module.getRouter();
        currentModuleRouter.addRouterNavigationOperator(hostOperator);
        addNavigationOperatorsToModuleRouter();
        List<NavigationController> before = new ArrayList<>(currentModuleRouter.getRouter().getPostNavigationControllers());
        addPostNavigationControllerToModuleRouter();
        hostControllers.addAll(currentModuleRouter.getRouter().getPostNavigationControllers());
        hostControllers.removeAll(before);
        Screen<?, ?, ?, ?, ?> screen = currentModuleRouter.getCurrentScreen();
        if (module.isStarted() && recreated && screen != null) {
            // Its view was drawn in the ended activity, in the old language: the screen is made anew
            // here (its class, arguments and mark), so every string is read again.
            String mark = currentModuleRouter.getRouter().getCurrentEntry().getMark();
            currentModuleRouter.replace((Class) screen.getClass(), screen.getArguments() instanceof ScreenArguments ? (ScreenArguments) screen.getArguments() : null);
            if (mark != null) currentModuleRouter.addMarkToCurrentScreen(mark);
        } else if (module.isStarted()) {
            currentModuleRouter.getRouter().reapplyToCurrentState();
        } else {
            module.start();
        }
        recreated = false;
        module.onResume();
    }

    protected void detachModule() {
        if (currentModuleRouter != null) {
            currentModuleRouter.removeRouterNavigationOperator(hostOperator);
            for (NavigationController controller : hostControllers) currentModuleRouter.removeRouterPostNavigationController(controller);
            Screen<?, ?, ?, ?, ?> screen = currentModuleRouter.getCurrentScreen();
            if (screen != null && screen.getView() != null && activityContainer != null) {
                screen.getView().removeFromContainer(activityContainer);
            }
        }
        if (hostedModule != null) hostedModule.onPause();
        hostControllers.clear();
        hostedModule = null;
        currentModuleRouter = null;
    }

    /**
     * Extra operators of this activity on the module's router (subclasses add theirs).
     */
    public void addNavigationOperatorsToModuleRouter() {
    }

    public void addPostNavigationControllerToModuleRouter() {
    }

    /**
     * True when the visible screen is the first of the module's stack.
     */
    public boolean isLastScreen() {
        return currentModuleRouter == null || currentModuleRouter.getLength() <= 1;
    }

    public void updateActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        Screen<?, ?, ?, ?, ?> screen = currentModuleRouter == null ? null : currentModuleRouter.getCurrentScreen();
        if (actionBar == null || screen == null || screen.getView() == null) return;
        String title = screen.getView().getTitle();
        actionBar.setTitle(title == null ? "" : title);
        // a transparent screen keeps the bar of the screen it is drawn over, unless it hides the bar
        if (!screen.getView().hasActionBar()) actionBar.hide();
        else if (!screen.getView().isTransparent()) actionBar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuResourceId != 0) getMenuInflater().inflate(menuResourceId, menu);
        if (menuController != null) menuController.prepareMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (menuController != null && menuController.onMenuItemSelected(item)) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (currentModuleRouter != null) {
            if (currentModuleRouter.performOnBack()) return;
            if (currentModuleRouter.getLength() > 1) {
                currentModuleRouter.back();
                return;
            }
        }
        if (!BaseApplication.getInstance().getModuleManager().getRouter().back()) finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Screen<?, ?, ?, ?, ?> screen = currentModuleRouter == null ? null : currentModuleRouter.getCurrentScreen();
        if (screen != null && screen.isCreated() && !screen.isVisible()) screen.showed();
    }

    /** A change the manifest's configChanges lets the activity take itself (a rotation) reaches the shown screen's view. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Screen<?, ?, ?, ?, ?> screen = currentModuleRouter == null ? null : currentModuleRouter.getCurrentScreen();
        if (screen != null && screen.isCreated() && screen.getView() != null) screen.getView().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Screen<?, ?, ?, ?, ?> screen = currentModuleRouter == null ? null : currentModuleRouter.getCurrentScreen();
        if (screen != null && screen.isVisible()) {
            screen.paused();
            screen.hided();
        }
    }

    @Override
    protected void onDestroy() {
        detachModule();
        alive.remove(this);
        super.onDestroy();
    }

    /** True while an activity (not finishing) shows the module. */
    public static boolean isShown(ScreenModule module) {
        for (BaseModuleActivity activity : alive) {
            if (activity.hostedModule == module && !activity.isFinishing()) return true;
        }
        return false;
    }

    /**
     * A module left the module stack: the activities showing it close.
     */
    public static void onModuleRemoved(ScreenModule module) {
        for (BaseModuleActivity activity : new ArrayList<>(alive)) {
            if (activity.hostedModule == module) activity.onHostedModuleRemoved();
        }
    }

    protected void onHostedModuleRemoved() {
        detachModule();
        finish();
    }

    /**
     * Builds the view of the screen that becomes current in this activity's container and swaps the
     * views; runs right after each navigation of the hosted module's router.
     */
    private class ScreenHostOperator implements NavigationOperator<Screen<?, ?, ?, ?, ?>> {

        private Screen<?, ?, ?, ?, ?> previous;

        @Override
        public NavigationResult handleNavigation(NavigationKey key, NavigationState<Screen<?, ?, ?, ?, ?>> state, Navigation<Screen<?, ?, ?, ?, ?>> navigation) {
            Node<Screen<?, ?, ?, ?, ?>> node = state.getCurrentNode();
            previous = node == null ? null : node.getData().getItem();
            return NavigationResult.Ok;
        }

        @Override
        public void afterNavigation(NavigationKey key, NavigationState<Screen<?, ?, ?, ?, ?>> state, Navigation<Screen<?, ?, ?, ?, ?>> navigation) {
            Node<Screen<?, ?, ?, ?, ?>> node = state.getCurrentNode();
            Screen<?, ?, ?, ?, ?> current = node == null ? null : node.getData().getItem();
            Screen<?, ?, ?, ?, ?> leaving = previous == current ? null : previous;
            previous = null;
            if (activityContainer == null) return;
            build(current);
            if (key == NavigationKey.Forward && current != null && current.getView() != null && current.getView().isTransparent()) {
                leaving = null;
            }
            getContainerManager().applyViewChanges(key, activityContainer, (Screen) current, (Screen) leaving);
            if (key != NavigationKey.ReplaceOnContainer) keepShownViews(node, leaving);
            updateActionBarTitle();
        }

        /**
         * The container keeps the current screen's view, the views a transparent one is drawn over
         * (under it, in their order) and the leaving one while it goes; any other view leaves it.
         */
        private void keepShownViews(Node<Screen<?, ?, ?, ?, ?>> node, Screen<?, ?, ?, ?, ?> leaving) {
            List<View> shown = new ArrayList<>();
            for (Node<Screen<?, ?, ?, ?, ?>> n = node; n != null; n = n.getParent()) {
                AndroidView view = n.getData().getItem() == null ? null : n.getData().getItem().getView();
                if (view == null || view.getRoot() == null) break;
                shown.add(0, view.getRoot());
                if (!view.isTransparent()) break;
            }
            View leavingRoot = leaving == null || leaving.getView() == null ? null : leaving.getView().getRoot();
            for (int i = activityContainer.getChildCount() - 1; i >= 0; i--) {
                View child = activityContainer.getChildAt(i);
                if (child != leavingRoot && !shown.contains(child)) activityContainer.removeViewAt(i);
            }
            for (int i = 0; i < shown.size(); i++) {
                View root = shown.get(i);
                if (root.getParent() == null) activityContainer.addView(root, i == 0 ? 0 : activityContainer.getChildCount());
                else if (i > 0) root.bringToFront();
            }
        }

        @Override
        public void reapplyToCurrentState(NavigationState<Screen<?, ?, ?, ?, ?>> state) {
            Node<Screen<?, ?, ?, ?, ?>> node = state.getCurrentNode();
            Screen<?, ?, ?, ?, ?> current = node == null ? null : node.getData().getItem();
            if (current == null || activityContainer == null) return;
            build(current);
            View root = current.getView() == null ? null : current.getView().getRoot();
            if (root != null && root.getParent() != activityContainer) {
                if (root.getParent() instanceof ViewGroup) ((ViewGroup) root.getParent()).removeView(root);
                activityContainer.removeAllViews();
                current.getView().addToContainer(activityContainer);
            }
            updateActionBarTitle();
            if (!current.isVisible()) current.showed();
        }

        private void build(Screen<?, ?, ?, ?, ?> screen) {
            if (screen == null) return;
            AndroidView view = screen.getView();
            if (view != null && !view.isConstructed()) {
                // The presenter holds its arguments while its view binds (the employee filter's
                // search asks for them); the screen is not constructed yet, so presenters that
                // touch their view on new arguments wait for construct(), which hands them again.
                if (!screen.isConstructed() && screen.getPresenter() != null) screen.getPresenter().setArguments(screen.getArguments());
                view.initAndroidView(activityContainer, findViewById(R.id.progress), BaseModuleActivity.this);
            }
            if (!screen.isCreated()) {
                screen.construct();
                screen.created();
            }
        }

        @Override
        public int getOrder() {
            return -100;
        }
    }
}
