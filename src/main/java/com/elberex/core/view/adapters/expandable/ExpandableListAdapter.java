/*
 * Flattens an ordered map of groups to their items into RecyclerView rows and tracks which groups
 * are expanded. Each change of data, expanded set, collapsed size or empty-group rule calls
 * rebuild(), which recomputes both the full and the visible row lists, then notifies the whole
 * list. Every position taken by the public methods is a place in the visible rows.
 */
package com.elberex.core.view.adapters.expandable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A list of groups (G) with their items (C). Each group row is followed by its items; a collapsed
 * group shows at most {@link #getMinimalVisibleItems()} of them and can be expanded to show all.
 * Written in Java because its subclasses, from several versions of the app, override its members
 * with differing nullability.
 */
public abstract class ExpandableListAdapter<P, G, C> extends RecyclerView.Adapter<ExpandableViewHolder<P>> {

    /**
     * Handed to each holder through the three-argument onCreateViewHolder.
     */
    protected final P presenter;

    /**
     * Insertion order of the map passed to set() is the order of the groups on screen; rows are
     * told to be groups by key equality, so an item equal to a group key counts as a group row.
     */
    private final Map<G, List<C>> groups = new LinkedHashMap<>();
    private final List<Object> items = new ArrayList<>();
    /**
     * Both lists are derived state, refilled only by rebuild().
     */
    private final List<Object> visibleItems = new ArrayList<>();
    private final Set<G> expandedItems = new LinkedHashSet<>();
    /**
     * With the default, a collapsed group shows all its items and canExpand is false for every
     * group.
     */
    private int minimalVisibleItems = Integer.MAX_VALUE;
    private boolean removeEmptyGroups = false;

    public ExpandableListAdapter(P presenter) {
        this.presenter = presenter;
    }

    protected abstract ExpandableViewHolder<P> onCreateViewHolder(ViewGroup parent, int type, P presenter);

    @NonNull
    @Override
    public ExpandableViewHolder<P> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType, presenter);
    }

    @Override
    public void onBindViewHolder(@NonNull ExpandableViewHolder<P> holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull ExpandableViewHolder<P> holder, int position, @NonNull List<Object> payloads) {
        // Group rows alone get the expanded and can-expand flags; item rows are only bound.
        Object item = visibleItems.get(position);
        if (groups.containsKey(item)) {
            holder.setExpanded(isExpanded(position));
            holder.canExpand(canExpand(position));
        }
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /** Replaces all groups and their items. */
    public void set(Map<G, List<C>> data) {
        groups.clear();
        groups.putAll(data);
        // Drops the expanded state of groups no longer present, while a group whose key is equal
        // to an old one stays expanded.
        expandedItems.retainAll(groups.keySet());
        rebuild();
        notifyDataSetChanged();
    }

    public Map<G, List<C>> getGroups() {
        return Collections.unmodifiableMap(groups);
    }

    /** All rows, groups followed by all of their items, expanded or not. */
    public List<Object> getItems() {
        return Collections.unmodifiableList(items);
    }

    /** The rows on screen. */
    public List<Object> getVisibleItems() {
        return Collections.unmodifiableList(visibleItems);
    }

    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    public boolean isGroup(int position) {
        return groups.containsKey(visibleItems.get(position));
    }

    public boolean isExpanded(int position) {
        Object item = visibleItems.get(position);
        return expandedItems.contains(item);
    }

    /** Whether the row is a group that has more items than a collapsed group shows. */
    public boolean canExpand(int position) {
        Object item = visibleItems.get(position);
        List<C> children = groups.get(item);
        // Example: with a collapsed size of 3, a group of 5 items can expand, one of 3 cannot; a
        // null item list gives false.
        return children != null && children.size() > minimalVisibleItems;
    }

    @SuppressWarnings("unchecked")
    public void expandGroup(int position) {
        Object item = visibleItems.get(position);
        // Set.add returns false for an already expanded group, so nothing is rebuilt or notified.
        if (groups.containsKey(item) && expandedItems.add((G) item)) {
            rebuild();
            notifyDataSetChanged();
        }
    }

    public void collapseGroup(int position) {
        Object item = visibleItems.get(position);
        // Does nothing for an item row or a collapsed group, as remove then returns false.
        if (expandedItems.remove(item)) {
            rebuild();
            notifyDataSetChanged();
        }
    }

    public List<G> getExpandedItems() {
        return new ArrayList<>(expandedItems);
    }

    public void setExpandedItems(List<G> expanded) {
        expandedItems.clear();
        // Keys are kept as given; the next set() drops those that are not groups.
        expandedItems.addAll(expanded);
        rebuild();
        notifyDataSetChanged();
    }

    public int getMinimalVisibleItems() {
        return minimalVisibleItems;
    }

    public void setMinimalVisibleItems(int minimalVisibleItems) {
        // Must not be negative, or subList in rebuild() throws; 0 makes collapsed groups show only
        // their header.
        this.minimalVisibleItems = minimalVisibleItems;
        rebuild();
        notifyDataSetChanged();
    }

    /** The number of items a collapsed group shows. */
    public int getMinimalCount() {
        return minimalVisibleItems;
    }

    public void setRemoveEmptyGroups(boolean removeEmptyGroups) {
        this.removeEmptyGroups = removeEmptyGroups;
        rebuild();
        notifyDataSetChanged();
    }

    protected View inflateView(ViewGroup parent, @LayoutRes int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    private void rebuild() {
        items.clear();
        visibleItems.clear();
        for (Map.Entry<G, List<C>> entry : groups.entrySet()) {
            // A null item list is treated as empty.
            List<C> children = entry.getValue() == null ? Collections.<C>emptyList() : entry.getValue();
            // An empty group is skipped in both lists, header included.
            if (removeEmptyGroups && children.isEmpty()) continue;
            items.add(entry.getKey());
            items.addAll(children);
            visibleItems.add(entry.getKey());
            // Example: collapsed size 2 and a group of 5 give a header plus 2 visible items, or
            // plus 5 when expanded, while items always gets the header plus 5.
            int count = expandedItems.contains(entry.getKey()) ? children.size() : Math.min(children.size(), minimalVisibleItems);
            visibleItems.addAll(children.subList(0, count));
        }
    }
}
