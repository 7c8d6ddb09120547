package com.elberex.screens.types.base.interactor;

import com.elberex.screens.Screen;

/**
 * The data side of a screen (repositories, services). Subclasses add what their presenter needs;
 * the base holds only its screen.
 */
public class Interactor {

    private Screen<?, ?, ?, ?, ?> screen;

    public Interactor() {
    }

    /**
     * The screen this interactor belongs to (set when the screen is built).
     */
    public Screen<?, ?, ?, ?, ?> getScreen() {
        return screen;
    }

    public void setScreen(Screen<?, ?, ?, ?, ?> screen) {
        this.screen = screen;
    }

    /**
     * Called when the screen is destroyed.
     */
    public void destroy() {
    }
}
