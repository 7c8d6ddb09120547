package com.elberex.router.commands;

import com.elberex.router.Router;
import com.elberex.router.navigation.Navigation;

/**
 * A navigation command applied to a router; returns false when it cannot be applied.
 */
public interface Command {

    <T> boolean apply(Router<T> router, Navigation<T> navigation);
}
