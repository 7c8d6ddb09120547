package com.elberex.router;

/**
 * One entry of a router stack: the item, an optional mark that back(mark) unwinds to, and an
 * optional nested router of the item.
 */
public class StackEntry<T> {

    private final T item;
    private String mark;
    private Router<T> router;

    public StackEntry(T item) {
        this(item, null);
    }

    public StackEntry(T item, String mark) {
        this.item = item;
        this.mark = mark;
    }

    public T getItem() {
        return item;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public Router<T> getRouter() {
        return router;
    }

    public void setRouter(Router<T> router) {
        this.router = router;
    }
}
