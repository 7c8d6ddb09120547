/*
 * Works in two phases around each change of the module stack. handleNavigation records, starting
 * from the current node it is given, which modules will leave. afterNavigation destroys those
 * modules and then shows the new current module. The leaving list is the state shared between the
 * two calls, so they must run in that order for each navigation. Handlers are asked in list order
 * and the first to return true wins; if none takes the module, a screen module is started
 * directly.
 */
package com.elberex.screens.android.app.operators;

import com.elberex.modules.Module;
import com.elberex.router.Node;
import com.elberex.router.navigation.Navigation;
import com.elberex.router.navigation.NavigationKey;
import com.elberex.router.navigation.NavigationOperator;
import com.elberex.router.navigation.NavigationResult;
import com.elberex.router.navigation.NavigationState;
import com.elberex.screens.ScreenModule;
import com.elberex.screens.android.app.activity.BaseModuleActivity;
import com.elberex.screens.android.app.modulehandlers.ModuleHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The module router's operator: modules leaving the stack are destroyed (their activities close),
 * and the module that becomes current is shown by the first handler that takes it.
 */
public class ActivityNavigationOperator implements NavigationOperator<Module> {

    private final List<? extends ModuleHandler> handlers;
    /**
     * Filled by handleNavigation and handed over in afterNavigation. It is replaced rather than
     * cleared, so each navigation starts from an empty list.
     */
    private List<Module> leaving = new ArrayList<>();

    public ActivityNavigationOperator(List<? extends ModuleHandler> handlers) {
        this.handlers = handlers;
    }

    @Override
    public NavigationResult handleNavigation(NavigationKey key, NavigationState<Module> state, Navigation<Module> navigation) {
        leaving = new ArrayList<>();
        Node<Module> node = state.getCurrentNode();
        if (node == null) return NavigationResult.Ok;
        switch (key) {
            case Back:
            case Replace:
                leaving.add(node.getData().getItem());
                break;
            case NewRoot:
                // NewRoot removes the whole chain: for a stack A, B, C with C on top, walking the
                // parents collects C, B, A.
                for (Node<Module> n = node; n != null; n = n.getParent()) leaving.add(n.getData().getItem());
                break;
            case BackToMark:
                String mark = navigation.getEntry() == null ? null : navigation.getEntry().getMark();
                // Collects from the top down to, but not including, the node whose mark equals the
                // target. A null mark matches nothing, so the whole chain is collected.
                for (Node<Module> n = node; n != null; n = n.getParent()) {
                    if (mark != null && mark.equals(n.getData().getMark())) break;
                    leaving.add(n.getData().getItem());
                }
                break;
            default:
                break;
        }
        return NavigationResult.Ok;
    }

    @Override
    public void afterNavigation(NavigationKey key, NavigationState<Module> state, Navigation<Module> navigation) {
        Module current = state.getCurrentNode() == null ? null : state.getCurrentNode().getData().getItem();
        List<Module> removed = leaving;
        leaving = new ArrayList<>();
        for (Module module : removed) {
            // The module that is current after the change is kept even if it was collected. An
            // example is ContainerActivity re-rooting on the existing root, where NewRoot collects
            // that root too.
            if (module == null || module == current) continue;
            // Screen modules are passed to BaseModuleActivity.onModuleRemoved before their own
            // onDestroy runs.
            if (module instanceof ScreenModule) BaseModuleActivity.onModuleRemoved((ScreenModule<?, ?>) module);
            module.onDestroy();
        }
        if (current == null) return;
        current.prepare();
        for (ModuleHandler handler : handlers) {
            if (handler.handle(current)) return;
        }
        if (current instanceof ScreenModule) ((ScreenModule<?, ?>) current).start();
    }

    @Override
    public void reapplyToCurrentState(NavigationState<Module> state) {
    }
}
