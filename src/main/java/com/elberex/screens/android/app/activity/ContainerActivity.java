package com.elberex.screens.android.app.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elberex.modules.ContainerModule;
import com.elberex.modules.ContainerRouterStateModuleArguments;
import com.elberex.modules.Module;
import com.elberex.modules.ModuleManager;
import com.elberex.modules.ModuleRouterState;
import com.elberex.screens.ScreenModule;
import com.elberex.screens.android.app.BaseApplication;

/**
 * The activity of a container module (the main screen with the drawer). It registers itself as
 * the running container, lets the container module start its first module, and then shows each
 * screen module that is pushed on the module stack (startModule).
 */
@SuppressWarnings("rawtypes")
public abstract class ContainerActivity extends BaseModuleActivity {

    private int startedModulesCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().getContainerActivityProvider().set(this);
        ModuleManager moduleManager = BaseApplication.getInstance().getModuleManager();
        Module module = moduleManager.getRouter().getCurrentItem();
        if (module == null || (!(module instanceof ContainerModule) && !(module instanceof ScreenModule))) {
            module = moduleManager.getModule(getDefaultModuleId());
            if (module != null) moduleManager.getRouter().setNewRoot(module);
            return;
        }
        Module root = moduleManager.getRouter().getRoot();
        if (savedInstanceState != null && module instanceof ScreenModule && root instanceof ContainerModule) {
            // Made again (recreate() after an interface language change): the screens on the stack
            // were drawn in the old activity, so the container starts again from the stack's state
            // and each module's screens are made anew here.
            for (ModuleRouterState.ModuleState state : moduleManager.createState().getState()) {
                if (state.getArguments() instanceof ContainerRouterStateModuleArguments) root.setArguments(state.getArguments());
            }
            moduleManager.getRouter().setNewRoot(root);
            return;
        }
        initActivityWithModule(module);
    }

    public abstract int getDefaultModuleId();

    /** The bar's home icon shows: the menu icon on a module's first screen, the back arrow elsewhere. */
    @Override
    public void initActionBar() {
        super.initActionBar();
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** Where the home icon is the menu icon (a module's first screen), it opens the side menu. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isLastScreen()) {
            openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public int getStartedModulesCount() {
        return startedModulesCount;
    }

    /**
     * A container module starts its first module; a screen module is shown at once.
     */
    public void initActivityWithModule(Module module) {
        if (module instanceof ContainerModule) {
            module.prepare();
            module.beforeStart();
            ((ContainerModule) module).startFirstModule(BaseApplication.getInstance().getModuleManager());
        } else if (module instanceof ScreenModule) {
            startModule((ScreenModule) module);
        }
    }

    public void startModule(ScreenModule<?, ?> module) {
        startedModulesCount++;
        setCurrentModule(module);
        attachModule(module);
    }

    public void setCurrentModule(ScreenModule<?, ?> module) {
    }

    private DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) return (DrawerLayout) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout drawer = findDrawer(group.getChildAt(i));
                if (drawer != null) return drawer;
            }
        }
        return null;
    }

    public void lockDrawer() {
        DrawerLayout drawer = findDrawer(getWindow().getDecorView());
        if (drawer != null) drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        DrawerLayout drawer = findDrawer(getWindow().getDecorView());
        if (drawer != null) drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** Opens the side menu, when the activity has one. */
    public void openDrawer() {
        DrawerLayout drawer = findDrawer(getWindow().getDecorView());
        if (drawer != null) drawer.openDrawer(GravityCompat.START);
    }

    /**
     * On the module's first screen back goes to the previous module; with none left the app
     * closes.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (currentModuleRouter != null && currentModuleRouter.performOnBack()) return;
        if (currentModuleRouter != null && currentModuleRouter.getLength() > 1) {
            currentModuleRouter.back();
            return;
        }
        ModuleManager moduleManager = BaseApplication.getInstance().getModuleManager();
        Module previous = moduleManager.getRouter().getCurrentItemNode() == null
                || moduleManager.getRouter().getCurrentItemNode().getParent() == null
                ? null : moduleManager.getRouter().getCurrentItemNode().getParent().getData().getItem();
        if (previous instanceof ScreenModule) {
            moduleManager.getRouter().back();
        } else {
            finish();
        }
    }

    /** The container outlives the module it shows: the next module is shown here. */
    @Override
    protected void onHostedModuleRemoved() {
        detachModule();
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().getContainerActivityProvider().clear(this);
        super.onDestroy();
    }
}
