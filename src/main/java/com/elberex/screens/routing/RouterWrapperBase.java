/*
 * Screen classes are turned into screen instances and navigation calls on one Router. setRoot,
 * forward and replace all go through createScreen, which assembles the screen through the module
 * when one is set and through the application's Assembly otherwise, then attaches its arguments.
 * The other members read the router's stack, pass lifecycle calls to the current screen, register
 * operators and controllers, and save or rebuild the stack through ScreenRouterState. The module
 * is read on each navigation, so setModule changes how later screens are built and whether back
 * can close the module.
 */
package com.elberex.screens.routing;

import com.elberex.modules.ModuleArguments;
import com.elberex.router.NavigationController;
import com.elberex.router.Node;
import com.elberex.router.Router;
import com.elberex.router.StackEntry;
import com.elberex.router.navigation.NavigationOperator;
import com.elberex.screens.ResultScreenArguments;
import com.elberex.screens.Screen;
import com.elberex.screens.ScreenArguments;
import com.elberex.screens.ScreenModule;
import com.elberex.screens.android.app.BaseApplication;
import com.elberex.screens.android.module.ScreenRouterStateModuleArguments;

import java.util.ArrayList;
import java.util.List;

/**
 * The Java part of RouterWrapper: a module's screen router. It builds screens through the module
 * (DI) and pushes them on its Router; the host activity's operators show them.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class RouterWrapperBase {

    private final Router<Screen<?, ?, ?, ?, ?>> router;
    // While this is null, screens come from the application Assembly and back never falls through
    // to the module manager.
    private ScreenModule module;

    public RouterWrapperBase(Router<Screen<?, ?, ?, ?, ?>> router) {
        this.router = router;
    }

    public Router<Screen<?, ?, ?, ?, ?>> getRouter() {
        return router;
    }

    public ScreenModule getModule() {
        return module;
    }

    public void setModule(ScreenModule module) {
        this.module = module;
    }

    public Screen<?, ?, ?, ?, ?> getCurrentScreen() {
        return router.getCurrentItem();
    }

    public int getLength() {
        return router.size();
    }

    public boolean isEmpty() {
        return router.isEmpty();
    }

    protected Screen createScreen(Class<? extends Screen<?, ?, ?, ?, ?>> screenClass, ScreenArguments arguments) {
        Screen screen;
        if (module != null) {
            // On this path the module assembles the screen; setRouter is only called in the
            // Assembly branch below.
            screen = module.assembleScreenUnsafe(screenClass);
        } else {
            // The double cast turns the bounded class into a raw Class<Screen> so getInstance's
            // result fits the raw variable.
            screen = BaseApplication.getInstance().getAssembly().getInstance((Class<Screen>) (Class) screenClass);
            screen.setRouter(this);
        }
        // Arguments may be null; they are set after the screen is built, so its constructor never
        // sees them.
        screen.setArguments(arguments);
        return screen;
    }

    public void setRoot(Class<? extends Screen<?, ?, ?, ?, ?>> screenClass, ScreenArguments arguments) {
        // A null class is ignored, and the router is left untouched; forward and replace do the
        // same.
        if (screenClass == null) return;
        router.setNewRoot(createScreen(screenClass, arguments));
    }

    public void setRoot(Class<? extends Screen<?, ?, ?, ?, ?>> screenClass) {
        setRoot(screenClass, null);
    }

    public void forward(Class<? extends Screen<?, ?, ?, ?, ?>> screenClass, ScreenArguments arguments) {
        if (screenClass == null) return;
        router.forward(createScreen(screenClass, arguments));
    }

    public void forward(Class<? extends Screen<?, ?, ?, ?, ?>> screenClass) {
        forward(screenClass, null);
    }

    public void forward(Class<? extends Screen<?, ?, ?, ?, ?>> screenClass, ScreenArguments arguments, String mark) {
        if (screenClass == null) return;
        router.forward(createScreen(screenClass, arguments), mark);
    }

    public void replace(Class<? extends Screen<?, ?, ?, ?, ?>> screenClass, ScreenArguments arguments) {
        if (screenClass == null) return;
        router.replace(createScreen(screenClass, arguments));
    }

    public void replace(Class<? extends Screen<?, ?, ?, ?, ?>> screenClass) {
        replace(screenClass, null);
    }

    /**
     * One screen back; on the module's last screen the module itself is closed.
     */
    public void back() {
        // When router.back() returns false and a module is set, the module manager's router steps
        // back instead; without a module nothing more happens.
        if (!router.back() && module != null) {
            BaseApplication.getInstance().getModuleManager().getRouter().back();
        }
    }

    public void back(String mark) {
        // A null mark means a plain single step back with the module fallback, while a mark goes
        // to router.back(mark) only.
        if (mark == null) {
            back();
        } else {
            router.back(mark);
        }
    }

    /**
     * Hands the result to the screen under the current one, then closes the current screen, so the
     * screen under it has its result before it is shown again.
     */
    public void backWithResult(ResultScreenArguments result) {
        Node<Screen<?, ?, ?, ?, ?>> current = router.getCurrentItemNode();
        // The screen under the current one is the item held by the current node's parent; with no
        // node or no parent, no screen receives the result.
        Screen<?, ?, ?, ?, ?> under = current == null || current.getParent() == null ? null : current.getParent().getData().getItem();
        if (under != null) under.setResultArguments(result);
        if (!router.back()) back();
    }

    public void addMarkToCurrentScreen(String mark) {
        // When the router has no current entry the mark is dropped.
        StackEntry<Screen<?, ?, ?, ?, ?>> entry = router.getCurrentEntry();
        if (entry != null) entry.setMark(mark);
    }

    /**
     * Back pressed on this module: true when the router (by default its current screen) handled it
     * itself.
     */
    public boolean performOnBack() {
        Screen<?, ?, ?, ?, ?> current = getCurrentScreen();
        // With no current screen this gives false, so the back press counts as not handled.
        return current != null && current.onBackPressed();
    }

    public void handleArguments(ModuleArguments arguments) {
        // Any other argument type is ignored.
        if (arguments instanceof ScreenRouterStateModuleArguments) {
            fromState(((ScreenRouterStateModuleArguments) arguments).getState());
        }
    }

    public ScreenRouterState createState() {
        List<ScreenRouterState.ScreenState> screens = new ArrayList<>();
        // One ScreenState is saved per flattened entry, in the order router.flatten gives, holding
        // class, arguments and mark; arguments that are not ScreenArguments are saved as null.
        for (StackEntry<Screen<?, ?, ?, ?, ?>> entry : router.flatten()) {
            Screen<?, ?, ?, ?, ?> screen = entry.getItem();
            Object arguments = screen.getArguments();
            screens.add(new ScreenRouterState.ScreenState(screen.getClass(),
                    arguments instanceof ScreenArguments ? (ScreenArguments) arguments : null, entry.getMark()));
        }
        return new ScreenRouterState(screens);
    }

    public void fromState(ScreenRouterState state) {
        if (state == null) return;
        boolean first = true;
        // The first saved screen becomes the root and each later one is forwarded on top, so [A,
        // B, C] rebuilds as root A, then B, then C.
        for (ScreenRouterState.ScreenState screenState : state.getScreens()) {
            Class<? extends Screen<?, ?, ?, ?, ?>> cls = (Class) screenState.getScreenClass();
            if (first) {
                setRoot(cls, screenState.getArguments());
                first = false;
            } else {
                forward(cls, screenState.getArguments(), screenState.getMark());
            }
            // setRoot takes no mark, so this is where the root gets its mark; later screens
            // already passed theirs to forward.
            if (screenState.getMark() != null) addMarkToCurrentScreen(screenState.getMark());
        }
    }

    public void addRouterNavigationOperator(NavigationOperator<Screen<?, ?, ?, ?, ?>> operator) {
        // Operators and controllers are handed straight to the Router, which decides when they
        // run.
        router.addOperator(operator);
    }

    public void removeRouterNavigationOperator(NavigationOperator<Screen<?, ?, ?, ?, ?>> operator) {
        router.removeOperator(operator);
    }

    public void addRouterPostNavigationController(NavigationController<Screen<?, ?, ?, ?, ?>> controller) {
        router.addPostNavigationController(controller);
    }

    public void removeRouterPostNavigationController(NavigationController<Screen<?, ?, ?, ?, ?>> controller) {
        router.removePostNavigationController(controller);
    }

    public void callPausedOnCurrentScreen() {
        // Each of these lifecycle calls does nothing when the router has no current screen.
        Screen<?, ?, ?, ?, ?> screen = getCurrentScreen();
        if (screen != null) screen.paused();
    }

    public void callHidedOnCurrentScreen() {
        Screen<?, ?, ?, ?, ?> screen = getCurrentScreen();
        if (screen != null) screen.hided();
    }

    public void callShowedOnCurrentScreen() {
        Screen<?, ?, ?, ?, ?> screen = getCurrentScreen();
        if (screen != null) screen.showed();
    }
}
