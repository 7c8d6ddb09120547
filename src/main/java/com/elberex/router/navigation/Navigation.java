package com.elberex.router.navigation;

import com.elberex.router.StackEntry;

/**
 * One navigation: the entry that is pushed (forward, replace, new root) or the marked entry returned
 * to (back to mark).
 */
public class Navigation<T> {

    private StackEntry<T> entry;

    public Navigation() {
    }

    public Navigation(StackEntry<T> entry) {
        this.entry = entry;
    }

    public StackEntry<T> getEntry() {
        return entry;
    }

    public void setEntry(StackEntry<T> entry) {
        this.entry = entry;
    }
}
