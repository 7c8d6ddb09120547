package com.elberex.router;

import com.elberex.router.navigation.Navigation;
import com.elberex.router.navigation.NavigationKey;
import com.elberex.router.navigation.NavigationState;

/**
 * Runs after the router has changed its state. Returning true stops the controllers after it.
 */
public interface NavigationController<T> {

    boolean handle(NavigationKey key, NavigationState<T> state, Navigation<T> navigation);

    void reapplyToCurrentState(NavigationState<T> state);
}
