package com.elberex.screens.android.app.operators;

import com.elberex.router.navigation.Navigation;
import com.elberex.router.navigation.NavigationKey;
import com.elberex.router.navigation.NavigationResult;
import com.elberex.router.navigation.NavigationState;
import com.elberex.screens.Screen;

/**
 * The visible screen is hidden after it was paused, before the stack changes.
 */
public class AndroidScreenHidedNavigationOperator extends ScreenLifecycleOperator {

    @Override
    public NavigationResult handleNavigation(NavigationKey key, NavigationState<Screen<?, ?, ?, ?, ?>> state, Navigation<Screen<?, ?, ?, ?, ?>> navigation) {
        return NavigationResult.Ok;
    }

    @Override
    public void afterNavigation(NavigationKey key, NavigationState<Screen<?, ?, ?, ?, ?>> state, Navigation<Screen<?, ?, ?, ?, ?>> navigation) {
        // the screens that stay under the new one (forward) are hidden too
        for (com.elberex.router.Node<Screen<?, ?, ?, ?, ?>> n = state.getCurrentNode() == null ? null : state.getCurrentNode().getParent(); n != null; n = n.getParent()) {
            Screen<?, ?, ?, ?, ?> screen = n.getData().getItem();
            if (screen != null && screen.isVisible()) screen.hided();
        }
    }

    @Override
    public int getOrder() {
        return -50;
    }
}
