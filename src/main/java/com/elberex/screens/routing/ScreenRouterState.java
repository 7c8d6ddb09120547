/*
 * A saved screen stack: a serializable list of entries, each holding a screen's class, its
 * arguments and a mark string. Both classes only store what their constructors get and return it
 * through getters.
 */
package com.elberex.screens.routing;

import com.elberex.screens.ScreenArguments;

import java.io.Serializable;
import java.util.List;

/**
 * A saved screen stack: each screen's class and arguments, from the root up.
 */
public class ScreenRouterState implements Serializable {

    private final List<ScreenState> screens;

    public ScreenRouterState(List<ScreenState> screens) {
        // The list is kept as passed, without a copy, so later changes the caller makes to it show
        // through getScreens.
        this.screens = screens;
    }

    public List<ScreenState> getScreens() {
        return screens;
    }

    public static class ScreenState implements Serializable {

        private final Class<?> screenClass;
        private final ScreenArguments arguments;
        private final String mark;

        public ScreenState(Class<?> screenClass, ScreenArguments arguments, String mark) {
            this.screenClass = screenClass;
            this.arguments = arguments;
            this.mark = mark;
        }

        public Class<?> getScreenClass() {
            return screenClass;
        }

        public ScreenArguments getArguments() {
            return arguments;
        }

        public String getMark() {
            return mark;
        }
    }
}
