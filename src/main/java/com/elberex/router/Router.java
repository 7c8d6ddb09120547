/*
 * Holds the stack as a chain of nodes from currentItemNode through parents down to the root; size,
 * flatten and the root lookups walk that chain. Each change (forward, replace, new root, back,
 * back to a mark, clear) calls navigate with a key, a Navigation and a Runnable that moves
 * currentItemNode. Operators may cancel in registration order but get their after step sorted by
 * getOrder. A preparing controller returning true ends navigate early, so no post controller runs.
 */
package com.elberex.router;

import com.elberex.router.commands.Command;
import com.elberex.router.navigation.Navigation;
import com.elberex.router.navigation.NavigationKey;
import com.elberex.router.navigation.NavigationOperator;
import com.elberex.router.navigation.NavigationResult;
import com.elberex.router.navigation.NavigationState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A back stack of items (screens or modules). Every change goes through the same steps: the
 * operators see it first and may cancel it, then the stack changes, then the operators' after
 * step runs, then the preparing controllers and the post navigation controllers.
 */
public class Router<T> {

    /**
     * The top of the stack; null means the stack is empty.
     */
    private Node<T> currentItemNode;
    private final List<NavigationOperator<T>> operators = new ArrayList<>();
    private final List<NavigationController<T>> preparingControllers = new ArrayList<>();
    private final List<NavigationController<T>> postControllers = new ArrayList<>();

    /**
     * Adding one that is already registered (by equals) does nothing, so each runs once per
     * navigation.
     */
    public void addOperator(NavigationOperator<T> operator) {
        if (!operators.contains(operator)) operators.add(operator);
    }

    public void removeOperator(NavigationOperator<T> operator) {
        operators.remove(operator);
    }

    public void addPostPreparingController(NavigationController<T> controller) {
        if (!preparingControllers.contains(controller)) preparingControllers.add(controller);
    }

    public void addPostNavigationController(NavigationController<T> controller) {
        if (!postControllers.contains(controller)) postControllers.add(controller);
    }

    public void removePostNavigationController(NavigationController<T> controller) {
        postControllers.remove(controller);
    }

    /**
     * Returns the live list, so changes made through it apply to the next navigation.
     */
    public List<NavigationController<T>> getPostNavigationControllers() {
        return postControllers;
    }

    public Node<T> getCurrentItemNode() {
        return currentItemNode;
    }

    /**
     * Sets the top directly, without telling any operator or controller.
     */
    public void setCurrentItemNode(Node<T> node) {
        currentItemNode = node;
    }

    /**
     * Follows parents from the top and returns null for an empty stack.
     */
    public Node<T> getRootItemNode() {
        Node<T> node = currentItemNode;
        while (node != null && node.getParent() != null) node = node.getParent();
        return node;
    }

    public T getRoot() {
        Node<T> root = getRootItemNode();
        return root == null ? null : root.getData().getItem();
    }

    public T getCurrentItem() {
        return currentItemNode == null ? null : currentItemNode.getData().getItem();
    }

    public StackEntry<T> getCurrentEntry() {
        return currentItemNode == null ? null : currentItemNode.getData();
    }

    public boolean isEmpty() {
        return currentItemNode == null;
    }

    /** The number of entries from the root to the current one (Kotlin: {@code length}). */
    public int getLength() {
        return size();
    }

    public int size() {
        int count = 0;
        // One step per entry: root A, then B, then C current gives 3.
        for (Node<T> node = currentItemNode; node != null; node = node.getParent()) count++;
        return count;
    }

    /**
     * Entries from the root to the current one.
     */
    public List<StackEntry<T>> flatten() {
        // Collected top first and then reversed, so A, B, C with C current yields [A, B, C].
        List<StackEntry<T>> list = new ArrayList<>();
        for (Node<T> node = currentItemNode; node != null; node = node.getParent()) list.add(node.getData());
        Collections.reverse(list);
        return list;
    }

    public void forward(T item) {
        forward(item, null);
    }

    public void forward(T item, String mark) {
        final StackEntry<T> entry = new StackEntry<>(item, mark);
        // The lambda reads currentItemNode when it runs, after the operators, so the new node goes
        // on whatever is current at that moment.
        navigate(NavigationKey.Forward, new Navigation<>(entry), () -> currentItemNode = new Node<>(entry, currentItemNode));
    }

    public void replace(T item) {
        final StackEntry<T> entry = new StackEntry<>(item);
        navigate(NavigationKey.Replace, new Navigation<>(entry), () -> {
            // Keeps the parent and swaps only the top; on an empty stack the new entry becomes the
            // root.
            Node<T> parent = currentItemNode == null ? null : currentItemNode.getParent();
            currentItemNode = new Node<>(entry, parent);
        });
    }

    public void setNewRoot(T item) {
        final StackEntry<T> entry = new StackEntry<>(item);
        // With a null parent, every old entry drops out of the chain.
        navigate(NavigationKey.NewRoot, new Navigation<>(entry), () -> currentItemNode = new Node<>(entry, null));
    }

    /**
     * One step back; false when there is nothing under the current entry.
     */
    public boolean back() {
        // Checked before navigate, so operators never see a back from the root or from an empty
        // stack.
        if (currentItemNode == null || currentItemNode.getParent() == null) return false;
        return navigate(NavigationKey.Back, new Navigation<>(), () -> currentItemNode = currentItemNode.getParent());
    }

    /**
     * Back to the nearest entry under the current one carrying the mark; a null mark is one step
     * back. False when no such entry exists.
     */
    public boolean back(String mark) {
        if (mark == null) return back();
        // The search starts below the top, so the top's own mark never matches. With marks a, b, a
        // from root to top, back("a") lands on the root.
        Node<T> target = currentItemNode == null ? null : currentItemNode.getParent();
        while (target != null && !mark.equals(target.getData().getMark())) target = target.getParent();
        if (target == null) return false;
        final Node<T> found = target;
        // The found entry goes in the Navigation so operators and controllers know the target.
        return navigate(NavigationKey.BackToMark, new Navigation<>(found.getData()), () -> currentItemNode = found);
    }

    /**
     * Empties the stack; the operators see it as a back to an empty state.
     */
    public void clear() {
        if (currentItemNode == null) return;
        // An empty stack returns without navigating. Otherwise operators see BackToMark to a new
        // entry with a null item and mark, then the stack becomes empty.
        navigate(NavigationKey.BackToMark, new Navigation<>(new StackEntry<>(null, null)), () -> currentItemNode = null);
    }

    public boolean applyCommand(Command command, Navigation<T> navigation) {
        return command.apply(this, navigation);
    }

    /**
     * Tells the operators and controllers the current state again (a new host view was attached).
     */
    public void reapplyToCurrentState() {
        // Unlike navigate, no operator can cancel here, and the controllers' return values are
        // ignored, so every one of them sees the state.
        NavigationState<T> state = new NavigationState<>(currentItemNode);
        for (NavigationOperator<T> operator : sortedOperators()) operator.reapplyToCurrentState(state);
        for (NavigationController<T> controller : new ArrayList<>(preparingControllers)) controller.reapplyToCurrentState(state);
        for (NavigationController<T> controller : new ArrayList<>(postControllers)) controller.reapplyToCurrentState(state);
    }

    private List<NavigationOperator<T>> sortedOperators() {
        List<NavigationOperator<T>> list = new ArrayList<>(operators);
        // Sorts a copy by getOrder ascending. Collections.sort is stable, so equal orders keep
        // registration order.
        Collections.sort(list, (a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        return list;
    }

    private boolean navigate(NavigationKey key, Navigation<T> navigation, Runnable change) {
        // Operators are asked in registration order, and the first Cancel returns false with the
        // stack unchanged and nothing else run. Each loop walks a copy, so a listener may add or
        // remove itself while it is called.
        NavigationState<T> before = new NavigationState<>(currentItemNode);
        for (NavigationOperator<T> operator : new ArrayList<>(operators)) {
            if (operator.handleNavigation(key, before, navigation) == NavigationResult.Cancel) return false;
        }
        change.run();
        NavigationState<T> after = new NavigationState<>(currentItemNode);
        for (NavigationOperator<T> operator : sortedOperators()) operator.afterNavigation(key, after, navigation);
        for (NavigationController<T> controller : new ArrayList<>(preparingControllers)) {
            // Returns true at once, and no post controller runs.
            if (controller.handle(key, after, navigation)) return true;
        }
        for (NavigationController<T> controller : new ArrayList<>(postControllers)) {
            // A post controller returning true only stops the post controllers after it.
            if (controller.handle(key, after, navigation)) break;
        }
        return true;
    }
}
