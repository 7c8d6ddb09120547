package com.elberex.screens.types.base.interactor;

/**
 * The data side of a screen (repositories, services). Subclasses add what their presenter needs;
 * the base holds nothing.
 */
public class Interactor {

    public Interactor() {
    }

    /**
     * Called when the screen is destroyed.
     */
    public void destroy() {
    }
}
