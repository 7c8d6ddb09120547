package com.elberex.router.navigation;

import com.elberex.router.Node;

/**
 * The router's state as operators and controllers see it: the current (top) node.
 */
public class NavigationState<T> {

    private final Node<T> currentNode;

    public NavigationState(Node<T> currentNode) {
        this.currentNode = currentNode;
    }

    public Node<T> getCurrentNode() {
        return currentNode;
    }

    public boolean isEmpty(Node<T> node) {
        return node == null;
    }

    public boolean isEmpty() {
        return currentNode == null;
    }
}
