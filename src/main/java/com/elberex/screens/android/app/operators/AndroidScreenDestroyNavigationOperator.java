/*
 * Destroys the screens a navigation takes off the stack. handleNavigation stores the list from
 * ScreenLifecycleOperator.leaving, and afterNavigation hides any that are still visible and then
 * destroys them. The pending field carries that list between the two calls of one navigation.
 */
package com.elberex.screens.android.app.operators;

import com.elberex.router.navigation.Navigation;
import com.elberex.router.navigation.NavigationKey;
import com.elberex.router.navigation.NavigationResult;
import com.elberex.router.navigation.NavigationState;
import com.elberex.screens.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens that leave the stack (back, replace, new root) are hidden and destroyed once their views
 * have been taken out of the container.
 */
public class AndroidScreenDestroyNavigationOperator extends ScreenLifecycleOperator {

    private List<Screen<?, ?, ?, ?, ?>> pending = new ArrayList<>();

    @Override
    public NavigationResult handleNavigation(NavigationKey key, NavigationState<Screen<?, ?, ?, ?, ?>> state, Navigation<Screen<?, ?, ?, ?, ?>> navigation) {
        pending = leaving(key, state, navigation);
        return NavigationResult.Ok;
    }

    @Override
    public void afterNavigation(NavigationKey key, NavigationState<Screen<?, ?, ?, ?, ?>> state, Navigation<Screen<?, ?, ?, ?, ?>> navigation) {
        List<Screen<?, ?, ?, ?, ?>> screens = pending;
        pending = new ArrayList<>();
        for (Screen<?, ?, ?, ?, ?> screen : screens) {
            if (screen == null) continue;
            // A screen that is still visible is hidden first, so destroy follows hided; a screen
            // already hidden goes straight to destroy.
            if (screen.isVisible()) screen.hided();
            screen.destroy();
        }
    }

    @Override
    public int getOrder() {
        // Places this operator between the hide operator at -50 and the show operator at 100.
        return 50;
    }
}
