package com.elberex.router.navigation;

/**
 * Sees a navigation before the router changes its state (handleNavigation; Cancel stops it) and,
 * optionally, right after (afterNavigation). Operators run after the state change in getOrder()
 * order, lowest first.
 */
public interface NavigationOperator<T> {

    NavigationResult handleNavigation(NavigationKey key, NavigationState<T> state, Navigation<T> navigation);

    default void afterNavigation(NavigationKey key, NavigationState<T> state, Navigation<T> navigation) {
    }

    default void reapplyToCurrentState(NavigationState<T> state) {
    }

    default int getOrder() {
        return 0;
    }
}
