/*
 * Base for the screen lifecycle operators. It supplies a default handleNavigation that lets every
 * navigation proceed, plus two static helpers the subclasses share: current gives the top screen
 * of a state, and leaving gives the screens a navigation key removes. Both helpers accept a null
 * state and return null or an empty list.
 */
package com.elberex.screens.android.app.operators;

import com.elberex.router.Node;
import com.elberex.router.navigation.Navigation;
import com.elberex.router.navigation.NavigationKey;
import com.elberex.router.navigation.NavigationOperator;
import com.elberex.router.navigation.NavigationResult;
import com.elberex.router.navigation.NavigationState;
import com.elberex.screens.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared part of the screen lifecycle operators: which screens leave the stack in a navigation.
 */
abstract class ScreenLifecycleOperator implements NavigationOperator<Screen<?, ?, ?, ?, ?>> {

    @Override
    public NavigationResult handleNavigation(NavigationKey key, NavigationState<Screen<?, ?, ?, ?, ?>> state, Navigation<Screen<?, ?, ?, ?, ?>> navigation) {
        return NavigationResult.Ok;
    }

    static Screen<?, ?, ?, ?, ?> current(NavigationState<Screen<?, ?, ?, ?, ?>> state) {
        Node<Screen<?, ?, ?, ?, ?>> node = state == null ? null : state.getCurrentNode();
        return node == null ? null : node.getData().getItem();
    }

    /**
     * The screens a navigation takes off the stack, seen from the state before it.
     */
    static List<Screen<?, ?, ?, ?, ?>> leaving(NavigationKey key, NavigationState<Screen<?, ?, ?, ?, ?>> state, Navigation<Screen<?, ?, ?, ?, ?>> navigation) {
        List<Screen<?, ?, ?, ?, ?>> result = new ArrayList<>();
        Node<Screen<?, ?, ?, ?, ?>> node = state == null ? null : state.getCurrentNode();
        // An empty stack or a null key yields an empty list, not null, so callers can loop over
        // the result without checks.
        if (node == null || key == null) return result;
        switch (key) {
            case Back:
            case Replace:
                // Back and Replace remove only the top screen. Any key without a case falls to
                // default and removes nothing.
                result.add(node.getData().getItem());
                break;
            case NewRoot:
                for (Node<Screen<?, ?, ?, ?, ?>> n = node; n != null; n = n.getParent()) result.add(n.getData().getItem());
                break;
            case BackToMark:
                String mark = navigation == null || navigation.getEntry() == null ? null : navigation.getEntry().getMark();
                for (Node<Screen<?, ?, ?, ?, ?>> n = node; n != null; n = n.getParent()) {
                    // The walk stops at the first node from the top that carries the mark, and
                    // that node stays. For nodes C, B, H, A from the top, where H has the target
                    // mark, the result is [C, B].
                    if (mark != null && mark.equals(n.getData().getMark())) break;
                    result.add(n.getData().getItem());
                }
                break;
            default:
                break;
        }
        return result;
    }
}
