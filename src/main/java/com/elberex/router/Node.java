package com.elberex.router;

/**
 * A stack node: its entry and the node under it (the previous screen or module).
 */
public class Node<T> {

    private final StackEntry<T> data;
    private Node<T> parent;

    public Node(StackEntry<T> data, Node<T> parent) {
        this.data = data;
        this.parent = parent;
    }

    public StackEntry<T> getData() {
        return data;
    }

    public Node<T> getParent() {
        return parent;
    }

    public void setParent(Node<T> parent) {
        this.parent = parent;
    }
}
