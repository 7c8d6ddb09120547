package com.elberex.router.commands;

import com.elberex.router.Router;
import com.elberex.router.navigation.Navigation;

/**
 * Steps one entry back, or back to the entry with the given mark.
 */
public class Back implements Command {

    private final String mark;

    public Back() {
        this(null);
    }

    public Back(String mark) {
        this.mark = mark;
    }

    @Override
    public <T> boolean apply(Router<T> router, Navigation<T> navigation) {
        return router.back(mark);
    }
}
