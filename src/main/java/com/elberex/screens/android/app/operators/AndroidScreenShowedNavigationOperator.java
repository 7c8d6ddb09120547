package com.elberex.screens.android.app.operators;

import com.elberex.router.navigation.Navigation;
import com.elberex.router.navigation.NavigationKey;
import com.elberex.router.navigation.NavigationState;
import com.elberex.screens.Screen;

/**
 * After a navigation the new current screen is shown, when its host has built it. A screen pushed
 * before any host exists is shown when the host attaches (ScreenHostOperator).
 */
public class AndroidScreenShowedNavigationOperator extends ScreenLifecycleOperator {

    @Override
    public void afterNavigation(NavigationKey key, NavigationState<Screen<?, ?, ?, ?, ?>> state, Navigation<Screen<?, ?, ?, ?, ?>> navigation) {
        Screen<?, ?, ?, ?, ?> screen = current(state);
        if (screen != null && screen.isCreated() && !screen.isVisible()) screen.showed();
    }

    @Override
    public int getOrder() {
        return 100;
    }
}
