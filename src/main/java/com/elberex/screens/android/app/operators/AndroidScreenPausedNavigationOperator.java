/*
 * Only handleNavigation is overridden. It checks the screen at the top of the stack and pauses it
 * if that screen is visible.
 */
package com.elberex.screens.android.app.operators;

import com.elberex.router.navigation.Navigation;
import com.elberex.router.navigation.NavigationKey;
import com.elberex.router.navigation.NavigationResult;
import com.elberex.router.navigation.NavigationState;
import com.elberex.screens.Screen;

/**
 * The visible screen is paused before any navigation moves away from it.
 */
public class AndroidScreenPausedNavigationOperator extends ScreenLifecycleOperator {

    @Override
    public NavigationResult handleNavigation(NavigationKey key, NavigationState<Screen<?, ?, ?, ?, ?>> state, Navigation<Screen<?, ?, ?, ?, ?>> navigation) {
        Screen<?, ?, ?, ?, ?> screen = current(state);
        // ReplaceOnContainer is exempt, so the top screen stays unpaused for that key. A screen
        // that is not visible is skipped.
        if (screen != null && key != NavigationKey.ReplaceOnContainer && screen.isVisible()) screen.paused();
        return NavigationResult.Ok;
    }
}
