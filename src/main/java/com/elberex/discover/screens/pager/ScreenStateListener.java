package com.elberex.discover.screens.pager;

/**
 * A page that can hand over its on-screen state (e.g. the scroll position) and take one back, so a
 * refreshed pager keeps where the user was. Java interface, so Kotlin reads it as {@code screenState}.
 */
public interface ScreenStateListener {
    Object getScreenState();

    void setScreenState(Object state);
}
